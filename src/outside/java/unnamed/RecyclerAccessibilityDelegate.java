/*
 * Accessibility delegate for the items of a RecyclerView held by a RecyclerHost, extending p0 with
 * a WeakHashMap from views to p0 delegates. Each override looks up the view (f looks up the parent
 * ViewGroup) and hands the call to the stored delegate, falling back to the superclass or to the
 * platform View.AccessibilityDelegate in field a. In d and g the per-view delegate is consulted
 * only when K() returns false and a layout manager is attached, and in that case d first lets the
 * layout manager fill the node.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerAccessibilityDelegate
extends p0 {
    /**
     * Keys are weak, so an entry disappears once its view is otherwise unreachable and the map
     * keeps no detached item views alive. A view with no entry gets the default handling.
     */
    public final WeakHashMap delegates = new WeakHashMap();
    public final RecyclerHost recyclerView;

    public RecyclerAccessibilityDelegate(RecyclerHost recyclerFastScroller) {
        this.recyclerView = recyclerFastScroller;
    }

    @Override
    public final boolean a(View view, AccessibilityEvent accessibilityEvent) {
        p0 delegate = (p0)this.delegates.get(view);
        if (delegate != null) {
            return delegate.a(view, accessibilityEvent);
        }
        // Without a per-view delegate, the platform delegate's result is returned unchanged.
        return this.a.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    @Override
    public final NodeInfoCompat b(View view) {
        p0 delegate = (p0)this.delegates.get(view);
        if (delegate != null) {
            return delegate.b(view);
        }
        return super.b(view);
    }

    @Override
    public final void c(View view, AccessibilityEvent accessibilityEvent) {
        p0 delegate = (p0)this.delegates.get(view);
        if (delegate != null) {
            delegate.c(view, accessibilityEvent);
            return;
        }
        super.c(view, accessibilityEvent);
    }

    @Override
    public final void d(View view, NodeInfo nodeInfo) {
        // The raw node goes to the platform delegate, and the nodeInfo wrapper goes to the layout
        // manager and the p0 path.
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.node;
        RecyclerHost recyclerHost = this.recyclerView;
        RecyclerView recycler = recyclerHost.recycler;
        RecyclerView recycler2 = recyclerHost.recycler;
        boolean pending = recycler.K();
        View.AccessibilityDelegate original = this.a;
        // When K() returns true or no layout manager is set, neither the layout manager nor a
        // per-view delegate sees the node, and only the platform delegate initializes it.
        if (!pending && recycler2.getLayoutManager() != null) {
            // The layout manager fills in the item info before any per-view delegate runs.
            recycler2.getLayoutManager().V(view, nodeInfo);
            p0 delegate = (p0)this.delegates.get(view);
            if (delegate != null) {
                delegate.d(view, nodeInfo);
                return;
            }
            original.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
            return;
        }
        original.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
    }

    @Override
    public final void e(View view, AccessibilityEvent accessibilityEvent) {
        p0 delegate = (p0)this.delegates.get(view);
        if (delegate != null) {
            delegate.e(view, accessibilityEvent);
            return;
        }
        super.e(view, accessibilityEvent);
    }

    @Override
    public final boolean f(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        p0 delegate = (p0)this.delegates.get(viewGroup);
        if (delegate != null) {
            return delegate.f(viewGroup, view, accessibilityEvent);
        }
        return this.a.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    @Override
    public final boolean g(View view, int n, Bundle bundle) {
        RecyclerHost recyclerHost = this.recyclerView;
        RecyclerView recycler = recyclerHost.recycler;
        RecyclerView recycler2 = recyclerHost.recycler;
        if (!recycler.K() && recycler2.getLayoutManager() != null) {
            p0 delegate = (p0)this.delegates.get(view);
            // A per-view delegate replaces the superclass call instead of adding to it, and a true
            // result from either ends handling.
            if (delegate != null ? delegate.g(view, n, bundle) : super.g(view, n, bundle)) {
                return true;
            }
            g51 itemRecycler = recycler2.getLayoutManager().b.K;
            // Actions left unhandled in this branch report false.
            return false;
        }
        // When K() returns true or no layout manager is set, the superclass decides, even for
        // views that have a delegate.
        return super.g(view, n, bundle);
    }

    @Override
    public final void h(View view, int n) {
        p0 delegate = (p0)this.delegates.get(view);
        if (delegate != null) {
            delegate.h(view, n);
            return;
        }
        super.h(view, n);
    }

    @Override
    public final void i(View view, AccessibilityEvent accessibilityEvent) {
        p0 delegate = (p0)this.delegates.get(view);
        if (delegate != null) {
            delegate.i(view, accessibilityEvent);
            return;
        }
        super.i(view, accessibilityEvent);
    }
}
