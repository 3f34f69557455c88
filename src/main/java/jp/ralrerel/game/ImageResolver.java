/*
 * Looks up the resource id for an image name by exact, case-sensitive match against the And*
 * control images, then hands any other name to ResourceResolver, so an unknown name ends as -1.
 */
package jp.ralrerel.game;

abstract class ImageResolver {
   public static int resolveImageId(String name) {
      // Names are compared whole, including the extension, so AndBase.PNG or a name with a path
      // prefix does not match.
      if (name.equals("AndBase.png")) {
         return ImageIds.andBase;
      } else if (name.equals("AndYBase1.png")) {
         return ImageIds.andYBase1;
      } else if (name.equals("AndYBase2.png")) {
         return ImageIds.andYBase2;
      } else if (name.equals("AndUp.png")) {
         return ImageIds.andUp;
      } else if (name.equals("AndDown.png")) {
         return ImageIds.andDown;
      } else if (name.equals("AndLeft.png")) {
         return ImageIds.andLeft;
      } else if (name.equals("AndRight.png")) {
         return ImageIds.andRight;
      } else if (name.equals("AndYUp.png")) {
         return ImageIds.andYUp;
      } else if (name.equals("AndYDown.png")) {
         return ImageIds.andYDown;
      } else if (name.equals("AndYLeft.png")) {
         return ImageIds.andYLeft;
      } else if (name.equals("AndYRight.png")) {
         return ImageIds.andYRight;
      } else if (name.equals("AndLabel2.png")) {
         return ImageIds.andLabel2;
      } else if (name.equals("AndLabel3.png")) {
         return ImageIds.andLabel3;
      } else if (name.equals("AndLabel4.png")) {
         return ImageIds.andLabel4;
      } else if (name.equals("AndEnter.png")) {
         return ImageIds.andEnter;
      } else if (name.equals("AndYLabel2.png")) {
         return ImageIds.andYLabel2;
      } else if (name.equals("AndYEnter.png")) {
         return ImageIds.andYEnter;
      } else if (name.equals("AndYMini.png")) {
         return ImageIds.andYMini;
      } else if (name.equals("AndType21.png")) {
         return ImageIds.andType21;
      } else if (name.equals("AndType22.png")) {
         return ImageIds.andType22;
      } else if (name.equals("AndType23.png")) {
         return ImageIds.andType23;
      } else if (name.equals("AndMGames-i2x.png")) {
         return ImageIds.andMGames;
      } else if (name.equals("AndPlane-i2x.png")) {
         return ImageIds.andPlane;
      } else {
         return name.equals("AndSplash-i2x.png") ? ImageIds.andSplash : ResourceResolver.resolveResourceId(name);
      }
   }
}
