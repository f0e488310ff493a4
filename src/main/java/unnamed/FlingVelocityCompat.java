/*
 * Static pass-throughs that return ViewConfiguration's scaled fling velocity limits for one input
 * device and axis, unchanged.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class FlingVelocityCompat {
   /**
    * The three ints go straight to the platform method in its own order: input device id, then
    * axis, then source.
    */
   public static int getMaxFlingVelocity(ViewConfiguration viewconfiguration, int width, int mSize, int parentSize) {
      return viewconfiguration.getScaledMaximumFlingVelocity(width, mSize, parentSize);
   }

   public static int getMinFlingVelocity(ViewConfiguration viewconfiguration, int width, int mSize, int parentSize) {
      return viewconfiguration.getScaledMinimumFlingVelocity(width, mSize, parentSize);
   }
}
