/*
 * Turns a file name into an ImageHolder. load first looks for a double-resolution variant under
 * the name with -i2x inserted before the dot. It reads GIF files other than Title.gif straight
 * from assets so their transparent colour can be cut out, and otherwise decodes the Android
 * resource. The static doubledImage flag carries the variant choice from load into decodeBytes, so
 * a direct call to decodeBytes tags its result with whatever the last load set. resolveRef wraps a
 * resource id without decoding anything.
 */
package jp.ralrerel.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

abstract class ImageLoader {
   /**
    * Set by load just before it calls decodeBytes; decodeBytes copies it into the halved flag of
    * the image it returns.
    */
   public static boolean doubledImage;

   // returns a mutable copy in which every pixel of the given colour is made fully transparent
   private static Bitmap removeColor(Bitmap source, int color) {
      int width = source.getWidth();
      int height = source.getHeight();
      Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
      result.setHasAlpha(true);
      int size = width * height;
      int[] pixels = new int[size];
      source.getPixels(pixels, 0, width, 0, 0, width, height);

      for(int i = 0; i < size; ++i) {
         if (pixels[i] == color) {
            pixels[i] = 0;
         }
      }

      result.setPixels(pixels, 0, width, 0, 0, width, height);
      return result;
   }

   public static ImageHolder load(String name) {
      ImageHolder holder = new ImageHolder();
      // replaceAll acts on every dot, so Enemy.gif becomes Enemy-i2x.gif, and a name with two dots
      // gets the suffix before both.
      String doubledName = name.replaceAll("\\.", "-i2x\\.");
      boolean isTitle = doubledName.equals("Title-i2x.gif");
      // A hit on the -i2x name means the resource is stored at twice the size; otherwise the plain
      // name is resolved, which can give -1.
      int resourceId = ImageResolver.resolveImageId(doubledName);
      boolean doubled;
      if (resourceId != -1) {
         doubled = true;
      } else {
         resourceId = ImageResolver.resolveImageId(name);
         doubled = false;
      }

      // Only GIF names other than Title.gif take the asset path; any exception there falls through
      // to decoding the resource id below.
      if (name.indexOf(".gif") >= 0 && !isTitle) {
         try {
            InputStream stream = AssetStreams.openAsset(name);
            // A single read of up to 524288 bytes; the whole array, including any unused zero
            // tail, goes to decodeBytes.
            byte[] data = new byte[524288];
            stream.read(data);
            stream.close();
            doubledImage = doubled;
            return decodeBytes(data);
         } catch (Exception e) {
         }
      }

      holder.setBitmap(BitmapFactory.decodeResource(GameActivity.instance.getResources(), resourceId));
      holder.getImage().halved = doubled;
      return holder;
   }

   /**
    * Decodes GIF bytes and, when the file declares a transparent colour, erases that colour.
    * values holds the same bytes read unsigned, 0 to 255, so header fields can be used as numbers.
    */
   public static ImageHolder decodeBytes(byte[] data) {
      ImageHolder holder = new ImageHolder();
      int[] values = new int[data.length];

      for(int i = 0; i < data.length; ++i) {
         int value = data[i];
         if (value < 0) {
            value += 256;
         }

         values[i] = value;
      }

      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      // The low three bits of the GIF logical screen descriptor's packed byte give the global
      // colour table size as 2 to the power bits plus one; bits 7 doubles 2 seven times, giving
      // 256 entries.
      int tableBits = values[10] & 7;
      int tableSize = 2;

      for(int i = 0; i < tableBits; ++i) {
         tableSize *= 2;
      }

      // At 3 bytes per entry, 256 entries give offset 768, so the 13-byte header and descriptor
      // plus the table end just before index 781, where the extension check starts.
      int offset = tableSize * 3;
      // a graphic control extension right after the global colour table with its transparency flag set
      if (values[offset + 13] == 33 && values[offset + 14] == 249 && (values[offset + 16] & 1) != 0) {
         // Byte offset+19 inside the graphic control extension is the transparent colour index;
         // with offset 768 that is byte 787.
         offset += 19;
         // Entry n of the global colour table starts at 13 + 3n and holds red, green and blue in
         // that order.
         int entry = values[offset] * 3;
         int redIndex = entry + 13;
         int greenIndex = entry + 14;
         int blueIndex = entry + 15;
         int color = values[redIndex] << 16 | values[greenIndex] << 8 | values[blueIndex];
         if (color == 16777215 || color == 0) {
            // replace a white or black key colour in the palette so it does not clash with real pixels
            data[redIndex] = 1;
            data[greenIndex] = -2;
            data[blueIndex] = 2;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // 130562 is the packed value of the replacement bytes 1, 254 and 2, where the byte -2
            // is read unsigned, so it matches the re-decoded palette entry.
            color = 130562;
         }

         // OR with -16777216 (0xFF000000) sets full alpha so the key matches opaque ARGB pixels
         // exactly.
         bitmap = removeColor(bitmap, color | -16777216);
      }

      holder.setBitmap(bitmap);
      holder.getImage().halved = doubledImage;
      return holder;
   }

   /**
    * Returns the id without loading any pixels; an unknown name gives a ResourceRef holding -1.
    */
   public static ResourceRef resolveRef(String name) {
      int resourceId = ImageResolver.resolveImageId(name);
      ResourceRef ref = new ResourceRef();
      ref.setResourceId(resourceId);
      return ref;
   }
}
