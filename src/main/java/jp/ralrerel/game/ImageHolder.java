/*
 * Owns one BitmapBuffer from construction on; ImageLoader fills it through setBitmap and then sets
 * its halved flag.
 */
package jp.ralrerel.game;

import android.graphics.Bitmap;

class ImageHolder {
   public BitmapBuffer image;

   ImageHolder() {
      this.image = new BitmapBuffer();
   }

   public BitmapBuffer getImage() {
      return this.image;
   }

   public void reset() {
   }

   public void setBitmap(Bitmap bitmap) {
      this.image.bitmap = bitmap;
   }
}
