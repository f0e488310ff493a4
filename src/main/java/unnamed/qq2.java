package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Arrays;

/** Contains methods for manipulating Drawable objects. */
public abstract class qq2 {

  /**
   * Returns a {@link LayerDrawable} with {@code top} centered over {@code bottom}. A size of
   * {@code -1} falls back to the intrinsic size of {@code top}, then of {@code bottom}; a {@code
   * top} larger than {@code bottom} is scaled down to fit, keeping its aspect ratio.
   */
  public static Drawable layerWithSize(
      Drawable bottom, Drawable top, int topSpecifiedWidth, int topSpecifiedHeight) {
    if (bottom == null) {
      return top;
    } else if (top == null) {
      return bottom;
    }

    // -1 falls back to the top's intrinsic size, then to the bottom's. If both are -1, the value
    // stays -1.
    if (topSpecifiedWidth == -1) {
      topSpecifiedWidth = top.getIntrinsicWidth();
      if (topSpecifiedWidth == -1) {
        topSpecifiedWidth = bottom.getIntrinsicWidth();
      }
    }
    if (topSpecifiedHeight == -1) {
      topSpecifiedHeight = top.getIntrinsicHeight();
      if (topSpecifiedHeight == -1) {
        topSpecifiedHeight = bottom.getIntrinsicHeight();
      }
    }
    // For example, a top of 200x100 over a 100x100 bottom has aspect 2.0 against 1.0. The width is
    // clamped to 100 and the height becomes 50.
    if (topSpecifiedWidth > bottom.getIntrinsicWidth()
        || topSpecifiedHeight > bottom.getIntrinsicHeight()) {
      float topAspect = topSpecifiedWidth / ((float) topSpecifiedHeight);
      float bottomAspect = bottom.getIntrinsicWidth() / ((float) bottom.getIntrinsicHeight());
      // The wider-relative side is clamped to the bottom and the other side is derived from the
      // top's aspect.
      if (topAspect >= bottomAspect) {
        topSpecifiedWidth = bottom.getIntrinsicWidth();
        topSpecifiedHeight = (int) (topSpecifiedWidth / topAspect);
      } else {
        topSpecifiedHeight = bottom.getIntrinsicHeight();
        topSpecifiedWidth = (int) (topSpecifiedHeight * topAspect);
      }
    }
    LayerDrawable drawable = new LayerDrawable(new Drawable[] {bottom, top});
    // Layer 1 is top, since the array is {bottom, top}.
    drawable.setLayerSize(1, topSpecifiedWidth, topSpecifiedHeight);
    drawable.setLayerGravity(1, Gravity.CENTER);
    return drawable;
  }

  /**
   * Mutates the drawable and applies the tint mode when a tint list is given; returns {@code null}
   * for a {@code null} drawable.
   */
  public static Drawable tintDrawable(
      Drawable drawable,
      ColorStateList tint,
      PorterDuff.Mode tintMode) {
    if (drawable == null) {
      return null;
    }

    if (tint != null) {
      // mutate keeps the tint mode change off other drawables that share the same constant state.
      drawable = drawable.mutate();

      if (tintMode != null) {
        DrawableCompat.setTintMode(drawable, tintMode);
      }
    }

    return drawable;
  }

  /**
   * Returns the states with the checked state included, using the first empty slot if there is
   * one and appending it otherwise.
   */
  public static int[] withCheckedState(int[] states) {
    // A 0 entry counts as a free slot. For example, {a, 0, 0} becomes {a, checked, 0}, and {a}
    // becomes {a, checked}. If checked comes before any 0, the same array instance is returned
    // unchanged.
    for (int i = 0; i < states.length; i++) {
      int state = states[i];
      if (state == android.R.attr.state_checked) {
        return states;
      }

      if (state == 0) {
        // A copy is changed so the caller's array stays as it was.
        int[] checkedStates = states.clone();
        checkedStates[i] = android.R.attr.state_checked;
        return checkedStates;
      }
    }
    int[] wrappedStates = Arrays.copyOf(states, states.length + 1);
    wrappedStates[states.length] = android.R.attr.state_checked;

    return wrappedStates;
  }

  /**
   * Returns null for any drawable that is neither a ColorDrawable nor, on API 29 or higher, a
   * ColorStateListDrawable.
   */
  public static ColorStateList toColorStateList(Drawable drawable) {
    if (drawable instanceof ColorDrawable) {
      return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
    } else if (Build.VERSION.SDK_INT >= 29 && (drawable instanceof ColorStateListDrawable)) {
      return ((ColorStateListDrawable) drawable).getColorStateList();
    } else {
      return null;
    }
  }
}
