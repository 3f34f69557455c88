/*
 * Wraps an Android bitmap with a flag for images stored at twice their logical size, so callers
 * read the logical width and height while the pixels stay at full resolution.
 */
package jp.ralrerel.game;

import android.graphics.Bitmap;

class BitmapBuffer {
   public Bitmap bitmap;
   // when set, the bitmap holds a double-resolution image and reports half its size
   public boolean halved = false;

   public BitmapBuffer() {
   }

   public static BitmapBuffer create(int width, int height) {
      return createScaled(width, height, false);
   }

   /**
    * Doubles both sides before allocating, so createScaled(40, 30, true) makes an 80x60 ARGB
    * bitmap whose getWidth and getHeight still report 40 and 30.
    */
   public static BitmapBuffer createScaled(int width, int height, boolean doubled) {
      BitmapBuffer buffer = new BitmapBuffer();
      if (doubled) {
         width *= 2;
         height *= 2;
      }

      buffer.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      buffer.halved = doubled;
      return buffer;
   }

   public int getHeight() {
      return this.halved ? this.bitmap.getHeight() / 2 : this.bitmap.getHeight();
   }

   public int getWidth() {
      return this.halved ? this.bitmap.getWidth() / 2 : this.bitmap.getWidth();
   }

   public void recycle() {
      this.bitmap.recycle();
   }
}
