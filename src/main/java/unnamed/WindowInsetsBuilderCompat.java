/*
 * Static wrappers around the platform WindowInsets.Builder. One pair creates a builder, either
 * empty or seeded with all values of existing insets, and the others each set one kind of insets
 * on a builder passed in. The setters change that builder in place and return nothing, so callers
 * chain them on one builder and call build() themselves.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

public abstract class WindowInsetsBuilderCompat {

    public static WindowInsets.Builder newBuilderFrom
            (WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    public static void setSystemWindowInsets
            (WindowInsets.Builder builder, Insets systemInsets) {
        builder.setSystemWindowInsets(systemInsets);
    }

    public static void setStableInsets
            (WindowInsets.Builder builder, Insets stableInsets) {
        builder.setStableInsets(stableInsets);
    }

    public static void setSystemGestureInsets
            (WindowInsets.Builder builder, Insets systemGestureInsets) {
        builder.setSystemGestureInsets(systemGestureInsets);
    }

    public static void setMandatorySystemGestureInsets
            (WindowInsets.Builder builder, Insets mandatorySystemGestureInsets) {
        builder.setMandatorySystemGestureInsets(
                mandatorySystemGestureInsets);
    }

    public static void setTappableElementInsets
            (WindowInsets.Builder builder, Insets tappableElementInsets) {
        builder.setTappableElementInsets(tappableElementInsets);
    }
}
