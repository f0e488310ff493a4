/*
 * Pre-draw listener that calls p(0) on the CoordinatorLayout it holds before each draw and returns
 * true so the draw goes ahead.
 */
package unnamed;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final CoordinatorLayout layout;

    public CoordinatorPreDrawListener(CoordinatorLayout coordinatorLayout) {
        this.layout = coordinatorLayout;
    }

    @Override
    public final boolean onPreDraw() {
        this.layout.p(0);
        return true;
    }
}
