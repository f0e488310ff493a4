/*
 * Wraps a drawable with fixed insets as InsetDrawable does, but returns -1 for both minimum
 * dimensions.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Inset drawable that reports no minimum size and no padding.
 */
public final class ZeroMinSizeInsetDrawable extends InsetDrawable {
  public ZeroMinSizeInsetDrawable(Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom) {
    super(drawable, insetLeft, insetTop, insetRight, insetBottom);
  }

  @Override
  public final int getMinimumWidth() {
    return -1;
  }

  @Override
  public final int getMinimumHeight() {
    return -1;
  }

  /**
   * Returns false and never writes to the passed rect, so callers see no padding from the insets
   * or the inner drawable.
   */
  @Override
  public final boolean getPadding(Rect padding) {
    return false;
  }
}
