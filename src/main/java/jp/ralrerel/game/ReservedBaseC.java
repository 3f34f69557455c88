/*
 * Declares an empty abstract class with no members or behavior.
 */
package jp.ralrerel.game;

public abstract class ReservedBaseC {
}
