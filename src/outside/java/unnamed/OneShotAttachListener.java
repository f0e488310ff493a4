/*
 * On its first attach to a window it unregisters itself and requests fresh window insets, so it
 * runs once per registration; detach does nothing.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class OneShotAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        WeakHashMap tags = ViewTags.TAGS;
        WindowInsetsHelper.requestApplyInsets(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
