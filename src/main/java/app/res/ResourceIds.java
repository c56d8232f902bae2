/*
 * Exposes one integer resource id as a static constant.
 */
package app.res;

public final class ResourceIds {
   public static final int resourceId;

   static {
      resourceId = 2131297140;
   }
}
