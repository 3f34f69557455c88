/*
 * Tracks up to four touch pointers across Android MotionEvents, giving each pointer id a fixed
 * slot so that coordinates keep their order while fingers come and go. handleEvent must run first
 * for each event: it stores the event, folds secondary down and up into ACTION_DOWN and ACTION_UP,
 * and assigns a slot on down. fillCoordinates then reads positions by slot and frees the slot of a
 * lifted pointer, and findSlot reports the slot of the pointer that changed.
 */
package jp.ralrerel.game;

import android.view.MotionEvent;

class TouchTracker {
   private int action;
   private int actionIndex;
   private MotionEvent event;
   private int pointerCount;
   private int pointerId;
   /**
    * Maps slot to pointer id, with -1 marking a free slot; the constructor clears all four.
    */
   private int[] pointerIds = new int[4];

   public TouchTracker() {
      for(int i = 0; i < 4; ++i) {
         this.pointerIds[i] = -1;
      }

   }

   /**
    * Turns a slot into the event's pointer index; when the slot's id is absent or -1 it falls back
    * to index 0, so the first pointer's position is read instead.
    */
   private int findPointerIndex(int slot) {
      for(int i = 0; i < this.pointerCount; ++i) {
         if (this.event.getPointerId(i) == this.pointerIds[slot]) {
            return i;
         }
      }

      return 0;
   }

   /**
    * xs and ys need at least pointerCount entries; entry i receives the position of the pointer
    * held in slot i.
    */
   public void fillCoordinates(float[] xs, float[] ys) {
      int i;
      for(i = 0; i < this.pointerCount; ++i) {
         xs[i] = this.event.getX(this.findPointerIndex(i));
         ys[i] = this.event.getY(this.findPointerIndex(i));
      }

      // Runs after the coordinates are copied, so the lifted pointer still reports its last
      // position in this call.
      if (this.action == MotionEvent.ACTION_UP) {
         i = 0;

         int count;
         while(true) {
            // Only the first pointerCount slots are searched, and count keeps the event's pointer
            // count for the check below.
            count = this.pointerCount;
            if (i >= count) {
               break;
            }

            if (this.pointerIds[i] == this.pointerId) {
               this.pointerIds[i] = -1;
               break;
            }

            ++i;
         }

         // the last pointer went up: clear every slot
         if (count == 1) {
            for(i = 0; i < 4; ++i) {
               this.pointerIds[i] = -1;
            }
         }
      }

   }

   /**
    * Returns the slot holding the pointer from the last handleEvent, or 0 when no slot does, as
    * after fillCoordinates has freed it on an up.
    */
   public int findSlot() {
      for(int i = 0; i < 4; ++i) {
         if (this.pointerId == this.pointerIds[i]) {
            return i;
         }
      }

      return 0;
   }

   public int getPointerCount() {
      return this.pointerCount;
   }

   public int handleEvent(MotionEvent event) {
      this.event = event;
      // The pointer index sits in the action's upper bits; for a second finger going down,
      // actionIndex is that finger's index in the event.
      this.actionIndex = (this.event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      this.action = this.event.getAction() & MotionEvent.ACTION_MASK;
      // Secondary pointer down and up are folded into plain down and up.
      switch(this.action) {
      case MotionEvent.ACTION_POINTER_DOWN:
         this.action = MotionEvent.ACTION_DOWN;
         break;
      case MotionEvent.ACTION_POINTER_UP:
         this.action = MotionEvent.ACTION_UP;
      }

      // More than four pointers returns 3, the value of MotionEvent.ACTION_CANCEL, and leaves
      // pointerCount, pointerId and the slots unchanged.
      if (this.event.getPointerCount() > 4) {
         return 3;
      } else {
         this.pointerCount = this.event.getPointerCount();
         this.pointerId = this.event.getPointerId(this.actionIndex);
         // A new pointer takes the lowest free slot; if all four are taken it gets none, and
         // findSlot then returns 0 for it.
         if (this.action == MotionEvent.ACTION_DOWN) {
            for(int i = 0; i < 4; ++i) {
               if (this.pointerIds[i] == -1) {
                  this.pointerIds[i] = this.pointerId;
                  break;
               }
            }
         }

         return this.action;
      }
   }
}
