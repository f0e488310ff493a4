/*
 * Produces the saved-state bundle for the owner chosen by kind. Kind 0 records the activity result
 * registry. Kind 1 repeats a call on the host's fragment manager until it returns false, moves the
 * lifecycle to ON_STOP and returns an empty bundle. The remaining kinds delegate to the owner.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public final class StateSaver implements SavedStateProvider {
    public final int kind;
    public final Object owner;

    public StateSaver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Bundle saveState() {
        switch(this.kind) {
            case 0:
                ComponentActivity owner = (ComponentActivity)this.owner;
                Bundle bundle = new Bundle();
                ActivityResultRegistry registry = owner.activityResultRegistry;
                registry.getClass();
                HashMap keyToRc;
                // Values and keys come from the same unchanged HashMap, so their iteration orders
                // match and the two lists pair up by index.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>((keyToRc = registry.keyToRc).values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(keyToRc.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.launchedKeys));
                // Pending results are cloned so that later additions or removals in the registry
                // do not change the saved bundle.
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle)registry.pendingResults.clone());
                return bundle;
            case 1:
                androidx.fragment.app.p activity = (BaseActivity)this.owner;
                while(androidx.fragment.app.p.t(((PendingOps)activity.b0.host).fragmentManager)) {
                }

                activity.c0.handleLifecycleEvent(Event.ON_STOP);
                return new Bundle();
            case 2:
                return ((androidx.fragment.app.u)this.owner).T();
            default:
                return SavedState.write((SavedState)this.owner);
        }
    }
}
