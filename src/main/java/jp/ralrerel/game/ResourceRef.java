/*
 * Carries a single resource id, set through setResourceId, so that ImageLoader.resolveRef can pass
 * a name's id along without decoding it.
 */
package jp.ralrerel.game;

class ResourceRef {
   int resourceId;

   public int getResourceId() {
      return this.resourceId;
   }

   public void reset() {
   }

   public void setResourceId(int resourceId) {
      this.resourceId = resourceId;
   }
}
