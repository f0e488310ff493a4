/*
 * Responds to touch-exploration changes by setting the accessibility importance of a text field's
 * container when its edit text accepts no typed input. Equality and hash follow the wrapped
 * ProxyHolder, so two listeners over the same holder compare equal.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import java.util.WeakHashMap;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final ProxyHolder delegate;

    public TouchExplorationListener(ProxyHolder proxyHolder) {
        this.delegate = proxyHolder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }
        return this.delegate.equals(((TouchExplorationListener) obj).delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        FieldState state = (FieldState) this.delegate.target;
        TextView textView = state.editText;
        // Input type 0 is TYPE_NULL. A missing edit text, or one that accepts typed input, makes
        // the method return early.
        if (textView == null || textView.getInputType() != 0) {
            return;
        }
        View container = state.container;
        // With exploration on, 2 (IMPORTANT_FOR_ACCESSIBILITY_NO) hides the container from
        // accessibility; with it off, 1 (YES) exposes it.
        int importance = z ? 2 : 1;
        WeakHashMap weakHashMap = ViewTags.tags;
        container.setImportantForAccessibility(importance);
    }
}
