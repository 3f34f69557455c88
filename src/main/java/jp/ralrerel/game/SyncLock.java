/*
 * Holds one static object, created at class load, for code to synchronize on.
 */
package jp.ralrerel.game;

abstract class SyncLock
{
    static Object lock = new Object();

}
