/*
 * Maps the game's GIF, .mld and .bin file names to ids from ImageIds and DataIds by exact string
 * comparison, returning -1 when nothing matches. ImageResolver falls back to it, and
 * ImageLoader.load treats -1 for an -i2x name as the absence of a double-resolution variant.
 */
package jp.ralrerel.game;

abstract class ResourceResolver {
   public static int resolveResourceId(String name) {
      // The checks run in order and the first equal name wins; each name appears once, so the
      // order changes only how many comparisons a lookup costs.
      if (name.equals("Baku.gif")) {
         return ImageIds.baku;
      } else if (name.equals("Cursor.gif")) {
         return ImageIds.cursor;
      } else if (name.equals("DownArrow.gif")) {
         return ImageIds.downArrow;
      } else if (name.equals("Enemy.gif")) {
         return ImageIds.enemy;
      } else if (name.equals("Enmaku.gif")) {
         return ImageIds.enmaku;
      } else if (name.equals("Hit.mld")) {
         return DataIds.hit;
      } else if (name.equals("Main.mld")) {
         return DataIds.main;
      } else if (name.equals("MapChip.gif")) {
         return ImageIds.mapChip;
      } else if (name.equals("MenuArrow.gif")) {
         return ImageIds.menuArrow;
      } else if (name.equals("Number.gif")) {
         return ImageIds.number;
      } else if (name.equals("NumberS.gif")) {
         return ImageIds.numberS;
      } else if (name.equals("RightArrow.gif")) {
         return ImageIds.rightArrow;
      } else if (name.equals("Title.gif")) {
         return ImageIds.title;
      } else if (name.equals("Tower.gif")) {
         return ImageIds.tower;
      } else if (name.equals("UmiBase.gif")) {
         return ImageIds.umiBase;
      } else if (name.equals("BEBaku.gif")) {
         return ImageIds.beBaku;
      } else if (name.equals("BEBoeiBunki.bin")) {
         return DataIds.beBoeiBunki;
      } else if (name.equals("BEBoeiHage.bin")) {
         return DataIds.beBoeiHage;
      } else if (name.equals("BEBoeiPlane.bin")) {
         return DataIds.beBoeiPlane;
      } else if (name.equals("BECursor.gif")) {
         return ImageIds.beCursor;
      } else if (name.equals("BEDownArrow.gif")) {
         return ImageIds.beDownArrow;
      } else if (name.equals("BEEnemy.gif")) {
         return ImageIds.beEnemy;
      } else if (name.equals("BEHit.mld")) {
         return DataIds.beHit;
      } else if (name.equals("BEIconMoco.gif")) {
         return ImageIds.beIconMoco;
      } else if (name.equals("BEMain.mld")) {
         return DataIds.beMain;
      } else if (name.equals("BEMapChip.gif")) {
         return ImageIds.beMapChip;
      } else if (name.equals("BEMenuArrow.gif")) {
         return ImageIds.beMenuArrow;
      } else if (name.equals("BENumber.gif")) {
         return ImageIds.beNumber;
      } else if (name.equals("BENumberS.gif")) {
         return ImageIds.beNumberS;
      } else if (name.equals("BETitle.gif")) {
         return ImageIds.beTitle;
      } else if (name.equals("BETower.gif")) {
         return ImageIds.beTower;
      } else if (name.equals("BEBoeiStage1.bin")) {
         return DataIds.beBoeiStage1;
      } else if (name.equals("BEBoeiStage2.bin")) {
         return DataIds.beBoeiStage2;
      } else if (name.equals("BEBoeiStage3.bin")) {
         return DataIds.beBoeiStage3;
      } else if (name.equals("BEBoeiStage11.bin")) {
         return DataIds.beBoeiStage11;
      } else if (name.equals("BERightArrow.gif")) {
         return ImageIds.beRightArrow;
      } else {
         // -1 signals not found; ImageLoader.load compares against exactly this value.
         return -1;
      }
   }
}
