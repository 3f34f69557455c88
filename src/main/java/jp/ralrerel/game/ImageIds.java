/*
 * Holds integer resource ids for images, which ImageLoader passes to BitmapFactory.decodeResource.
 * ImageResolver returns the And* entries and ResourceResolver returns the rest, so a file name
 * reaches one of these ids only through those two lookups. The fields are public static and not
 * final.
 */
package jp.ralrerel.game;

public abstract class ImageIds {
   public static int number = 2131165264;
   public static int andBase = 2131165187;
   public static int andDown = 2131165188;
   public static int andEnter = 2131165189;
   public static int andLabel2 = 2131165190;
   public static int andLabel3 = 2131165191;
   public static int andLabel4 = 2131165192;
   public static int andLeft = 2131165193;
   /**
    * andMGames, andPlane and andSplash are returned only for their -i2x file names, so
    * ImageLoader.load finds them on its doubled lookup and marks their images as double
    * resolution.
    */
   public static int andMGames = 2131165194;
   public static int andPlane = 2131165195;
   public static int andRight = 2131165196;
   public static int andSplash = 2131165197;
   public static int andType21 = 2131165198;
   public static int andType22 = 2131165199;
   public static int andType23 = 2131165200;
   public static int andUp = 2131165201;
   public static int andYBase1 = 2131165202;
   public static int andYBase2 = 2131165203;
   public static int andYDown = 2131165204;
   public static int andYEnter = 2131165205;
   public static int andYLabel2 = 2131165206;
   public static int andYLeft = 2131165207;
   public static int andYMini = 2131165208;
   public static int andYRight = 2131165209;
   public static int andYUp = 2131165210;
   /**
    * No -i2x name maps to any of the GIF entries from here on, so ImageLoader loads them at normal
    * scale with halved left false.
    */
   public static int baku = 2131165211;
   public static int beBaku = 2131165212;
   public static int beCursor = 2131165213;
   public static int beDownArrow = 2131165214;
   public static int beEnemy = 2131165215;
   public static int beIconMoco = 2131165216;
   public static int beMapChip = 2131165217;
   public static int beMenuArrow = 2131165218;
   public static int beNumber = 2131165219;
   public static int beNumberS = 2131165220;
   public static int beRightArrow = 2131165221;
   public static int beTitle = 2131165222;
   public static int beTower = 2131165223;
   public static int cursor = 2131165243;
   public static int downArrow = 2131165244;
   public static int enemy = 2131165245;
   public static int enmaku = 2131165246;
   public static int mapChip = 2131165250;
   public static int menuArrow = 2131165251;
   public static int numberS = 2131165265;
   public static int rightArrow = 2131165268;
   public static int title = 2131165269;
   public static int tower = 2131165270;
   public static int umiBase = 2131165271;
}
