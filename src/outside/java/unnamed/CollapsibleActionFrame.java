/*
 * Wraps a view in a FrameLayout and keeps it as a CollapsibleActionView; the cast throws if the
 * view lacks that interface.
 */
package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class CollapsibleActionFrame extends FrameLayout implements CollapsibleHost {
    public final CollapsibleActionView collapsibleView;

    public CollapsibleActionFrame(View top) {
        super(top.getContext());
        this.collapsibleView = (CollapsibleActionView) top;
        addView(top);
    }
}
