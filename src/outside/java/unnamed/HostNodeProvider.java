/*
 * Adapts a NodeInfoCompat host to the platform AccessibilityNodeProvider. Node creation and focus
 * lookup return the AccessibilityNodeInfo held inside the host's NodeInfo wrapper, or null when
 * the host returns none. Actions are forwarded unchanged. Text search and extra data do nothing
 * beyond touching the host.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public final class HostNodeProvider extends AccessibilityNodeProvider {
    public final NodeInfoCompat host;

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle argument) {
        // getClass has no effect except to throw NullPointerException when host is null; no extra
        // data is added.
        this.host.getClass();
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
        NodeInfo nodeInfo = this.host.createNodeInfo(i);
        if (nodeInfo == null) {
            return null;
        }
        return nodeInfo.info;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final List findAccessibilityNodeInfosByText(String str, int i) {
        this.host.getClass();
        // Text search always yields null rather than an empty list.
        return null;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final AccessibilityNodeInfo findFocus(int i) {
        NodeInfo focusedNode = this.host.findFocusedNode(i);
        if (focusedNode == null) {
            return null;
        }
        return focusedNode.info;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final boolean performAction(int i, int i2, Bundle bundle) {
        return this.host.performNodeAction(i, i2, bundle);
    }

    public HostNodeProvider(NodeInfoCompat nodeInfoCompat) {
        this.host = nodeInfoCompat;
    }
}
