/*
 * Holds integer resource ids for the game's non-image data, which ResourceResolver returns for
 * matching .bin and .mld file names; the fields are public static and not final, so any code can
 * reassign them.
 */
package jp.ralrerel.game;

public abstract class DataIds {
   public static int beBoeiBunki = 2131492864;
   public static int beBoeiHage = 2131492865;
   public static int beBoeiPlane = 2131492866;
   public static int beBoeiStage1 = 2131492867;
   public static int beBoeiStage11 = 2131492868;
   public static int beBoeiStage2 = 2131492869;
   public static int beBoeiStage3 = 2131492870;
   public static int beHit = 2131492871;
   public static int beMain = 2131492872;
   public static int hit = 2131492875;
   public static int main = 2131492876;
}
