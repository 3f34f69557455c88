package jp.ralrerel.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

/**
 * The drawing layer. A screen canvas draws into a back buffer in the game's logical units (x and y 0
 * to 239 are the play area; panels and on-screen keys lie outside it) and posts that buffer scaled to
 * the SurfaceView when a frame closes. A canvas made over a BitmapBuffer draws into that image and
 * posts nothing.
 */
class GameCanvas {
   private final SurfaceHolder holder;
   private final BitmapBuffer buffer;
   private Canvas canvas;
   private final Paint fill = new Paint();
   private final Paint line = new Paint();
   private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final Paint image = new Paint(Paint.FILTER_BITMAP_FLAG);
   private final Rect src = new Rect();
   private final Rect dst = new Rect();
   private int color = Color.BLACK;
   private int fontSize;
   // open frames; the buffer is posted when the last one closes
   private volatile int depth;
   // logical point at buffer pixel (0, 0) is (-originX, -originY)
   private int originX;
   private int originY;
   private float scale = 1;
   private float postX;
   private float postY;
   private int dimLevel;
   private Bitmap frame;

   /** The screen canvas; its buffer is 240x240 at scale 1 until setLayout is called. */
   GameCanvas(SurfaceHolder holder) {
      this.holder = holder;
      this.buffer = BitmapBuffer.create(240, 240);
      this.buffer.bitmap.eraseColor(Color.BLACK);
      this.canvas = new Canvas(this.buffer.bitmap);
      init();
   }

   GameCanvas(BitmapBuffer target) {
      this.holder = null;
      this.buffer = target;
      this.canvas = new Canvas(target.bitmap);
      if (target.halved) {
         this.canvas.scale(2, 2);
      }
      init();
   }

   private void init() {
      // shapes are drawn pixel-exact (a new Paint antialiases by default)
      this.fill.setAntiAlias(false);
      this.line.setAntiAlias(false);
      this.fill.setStyle(Paint.Style.FILL);
      // width 0 is a one-pixel hairline
      this.line.setStyle(Paint.Style.STROKE);
      this.line.setStrokeWidth(0);
      this.text.setTypeface(Typeface.DEFAULT);
      setColor(Color.BLACK);
      setFontSize(12);
   }

   /**
    * Sizes the back buffer to a surface of width x height pixels on which logical (x, y) shows at
    * (offsetX + (marginX + x) * scale, offsetY + (marginY + y) * scale), the mapping onTouchEvent
    * inverts. What was drawn stays at its logical place; the buffer is posted at once.
    */
   synchronized void setLayout(int width, int height, float scale, int offsetX, int offsetY, int marginX, int marginY) {
      int left = (int) Math.ceil(marginX + offsetX / scale);
      int top = (int) Math.ceil(marginY + offsetY / scale);
      this.postX = offsetX + (marginX - left) * scale;
      this.postY = offsetY + (marginY - top) * scale;
      int w = Math.max(1, (int) Math.ceil((width - this.postX) / scale));
      int h = Math.max(1, (int) Math.ceil((height - this.postY) / scale));
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.BLACK);
      Canvas next = new Canvas(bitmap);
      next.translate(left, top);
      next.drawBitmap(this.buffer.bitmap, -this.originX, -this.originY, null);
      this.buffer.bitmap = bitmap;
      this.canvas = next;
      this.originX = left;
      this.originY = top;
      this.scale = scale;
      post(0);
   }

   /** The screen's back buffer in buffer pixels (GameActivity's screenBuffer/backBuffer); the object stays the same across setLayout. */
   BitmapBuffer getBuffer() {
      return this.buffer;
   }

   /** The last posted frame of a screen canvas (a copy, null before the first post); the start tool saves it as PNG. */
   synchronized Bitmap getFrame() {
      return this.frame;
   }

   /**
    * Copies the back buffer to the surface, with black at alpha shade * 16 over it on the surface
    * only. Returns false when there is no surface (Robolectric's holder gives no canvas).
    */
   private synchronized boolean post(int shade) {
      if (this.holder == null) {
         return false;
      }
      if (shade == 0) {
         this.frame = this.buffer.bitmap.copy(Bitmap.Config.ARGB_8888, false);
      }
      Canvas surface = this.holder.lockCanvas();
      if (surface == null) {
         return false;
      }
      try {
         surface.drawColor(Color.BLACK);
         surface.save();
         surface.translate(this.postX, this.postY);
         surface.scale(this.scale, this.scale);
         surface.drawBitmap(this.buffer.bitmap, 0, 0, null);
         surface.restore();
         if (shade > 0) {
            surface.drawColor(Color.argb(Math.min(255, shade * 16), 0, 0, 0));
         }
      } finally {
         this.holder.unlockCanvasAndPost(surface);
      }
      return true;
   }

   /** Posts now, or when the open frame closes. */
   private void refresh() {
      if (this.depth == 0) {
         post(0);
      }
   }

   // ---- frames: every begin/end pair nests; the outermost end posts the buffer

   synchronized void beginFrame() {
      this.depth++;
   }

   synchronized void endFrame() {
      if (this.depth > 0) {
         this.depth--;
      }
      refresh();
   }

   void beginDraw() { beginFrame(); }
   void endDraw() { endFrame(); }
   void lock() { beginFrame(); }
   void unlock() { endFrame(); }
   void beginUpdate() { beginFrame(); }
   void endUpdate() { endFrame(); }
   void beginSyncFrame() { beginFrame(); }
   void endSyncFrame() { endFrame(); }
   void lockCanvas() { beginFrame(); }
   void unlockCanvas() { endFrame(); }
   void beginOverlay() { beginFrame(); }
   void endOverlay() { endFrame(); }

   /** True while a frame is open; the touch thread waits (or refuses) until it closes. */
   boolean isLocked() {
      return this.depth > 0;
   }

   boolean isBusy() {
      return isLocked();
   }

   /** Closes every open frame and posts what is drawn. */
   synchronized void forceUnlock() {
      this.depth = 0;
      post(0);
   }

   /** Posts the buffer now, even inside a frame. */
   void flush() {
      post(0);
   }

   /** The surface was created again: shows the buffer on it. */
   void resume() {
      post(0);
   }

   /** Back to a clean state after an interrupted sequence: frames closed, black, 12 px font. */
   synchronized void reset() {
      forceUnlock();
      setColor(Color.BLACK);
      setFontSize(12);
   }

   void resetState() { reset(); }

   // ---- events and screen effects

   /**
    * 12 dims the screen for a dialog (as dim(12)); the other codes the game sends (1 mode changed,
    * 3 resumed, before a dialog, buttons laid out, screen restored) post the whole buffer again.
    */
   void sendEvent(int event) {
      if ((event & 12) != 0) {
         dim(event);
      } else {
         refresh();
      }
   }

   void notifyEvent(int event) { sendEvent(event); }
   void setDrawMode(int mode) { sendEvent(mode); }
   void setStyle(int style) { sendEvent(style); }

   /** Lays black at alpha level * 16 over the whole buffer (12 leaves a quarter of the light) and posts it. */
   synchronized void dim(int level) {
      this.dimLevel = level;
      this.canvas.drawColor(Color.argb(Math.min(255, level * 16), 0, 0, 0));
      refresh();
   }

   void beginOverlay(int level) { dim(level); }

   /** Posts the (restored) buffer, brightening from the last dim level in the given number of steps 30 ms apart. */
   void fadeIn(int steps) {
      if (this.depth > 0) {
         return; // the open frame posts it when it closes
      }
      for (int i = steps - 1; i > 0 && this.dimLevel > 0; i--) {
         if (!post(this.dimLevel * i / steps)) {
            break;
         }
         try {
            Thread.sleep(30);
         } catch (InterruptedException e) {
            break;
         }
      }
      post(0);
      this.dimLevel = 0;
   }

   void endOverlay(int steps) { fadeIn(steps); }

   // ---- colour and font

   /** An ARGB colour as Color.rgb gives, for shapes and text. */
   synchronized void setColor(int color) {
      this.color = color;
      this.fill.setColor(color);
      this.line.setColor(color);
      this.text.setColor(color);
   }

   int getColor() {
      return this.color;
   }

   /** Text size in logical pixels (the game uses 12, 10 on small screens, less for long key labels). */
   synchronized void setFontSize(int size) {
      this.fontSize = size;
      this.text.setTextSize(size);
   }

   int getFontSize() {
      return this.fontSize;
   }

   /** Line height, ascent plus descent; callers add getFontHeight() - getFontDescent() to go from a line's top to its baseline. */
   synchronized int getFontHeight() {
      Paint.FontMetricsInt metrics = this.text.getFontMetricsInt();
      return metrics.descent - metrics.ascent;
   }

   synchronized int getFontDescent() {
      return this.text.getFontMetricsInt().descent;
   }

   synchronized int stringWidth(String s) {
      return (int) Math.ceil(this.text.measureText(s));
   }

   // ---- drawing

   /** y is the baseline. */
   synchronized void drawString(String s, int x, int y) {
      this.canvas.drawText(s, x, y, this.text);
   }

   /** A halved (double-resolution) image is drawn into its reported, logical size. */
   synchronized void drawImage(BitmapBuffer img, int x, int y) {
      this.dst.set(x, y, x + img.getWidth(), y + img.getHeight());
      this.canvas.drawBitmap(img.bitmap, null, this.dst, this.image);
   }

   /** Draws the w x h cell at (sx, sy) of img at (dx, dy); all in the image's reported units. */
   void drawRegion(BitmapBuffer img, int dx, int dy, int sx, int sy, int w, int h) {
      drawImageRegion(img, dx, dy, sx, sy, w, h, 255);
   }

   /** As drawRegion, with alpha 0 (clear) to 255 (opaque). */
   synchronized void drawImageRegion(BitmapBuffer img, int dx, int dy, int sx, int sy, int w, int h, int alpha) {
      int k = img.halved ? 2 : 1;
      this.src.set(sx * k, sy * k, (sx + w) * k, (sy + h) * k);
      this.dst.set(dx, dy, dx + w, dy + h);
      this.image.setAlpha(alpha);
      this.canvas.drawBitmap(img.bitmap, this.src, this.dst, this.image);
      this.image.setAlpha(255);
   }

   /** One pixel wide, both end points included. */
   synchronized void drawLine(int x1, int y1, int x2, int y2) {
      this.canvas.drawLine(x1, y1, x2, y2, this.line);
      // a hairline may leave out an end pixel
      this.canvas.drawRect(x1, y1, x1 + 1, y1 + 1, this.fill);
      this.canvas.drawRect(x2, y2, x2 + 1, y2 + 1, this.fill);
   }

   /** Outline of the arc in the box (x, y, w + 1, h + 1); angles in degrees, counter-clockwise from 3 o'clock. */
   synchronized void drawArc(int x, int y, int w, int h, int start, int arc) {
      if (arc < 0) {
         start += arc;
         arc = -arc;
      }
      RectF oval = new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
      // Android turns clockwise: the same arc runs clockwise from -(start + arc)
      this.canvas.drawArc(oval, -(start + arc), arc, false, this.line);
   }

   synchronized void fillRect(int x, int y, int w, int h) {
      this.canvas.drawRect(x, y, x + w, y + h, this.fill);
   }
}
