/*
 * Passes a rectangle of system window insets through the view's computeSystemWindowInsets, which
 * writes the part the view applies as padding into padding, and overwrites insets with the insets
 * the call returns.
 */
package unnamed;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper2 {
    public static void applyInsets(View view, Rect insets, Rect padding) {
        Insets consumedInsets = view.computeSystemWindowInsets(
                new WindowInsets.Builder().setSystemWindowInsets(Insets.of(insets)).build(), padding
        ).getSystemWindowInsets();

        insets.set(consumedInsets.left, consumedInsets.top, consumedInsets.right, consumedInsets.bottom);
    }
}
