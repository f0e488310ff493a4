/*
 * Saves and restores bundled state for a lazily created set of named state handles through a state
 * registry. saveState merges any pending bundle with each handle's own saved bundle under its key.
 * performRestore does work only once until the next save. It pulls this provider's restored entry
 * from the registry and merges it into the pending bundle.
 */
package unnamed;

import android.os.Bundle;

import java.util.Map;
import java.util.Set;

public final class SavedHandlesProvider implements BundleStateProvider {
    public boolean restored;
    public Bundle pendingBundle;
    public final StateRegistry registry;
    public final LazyValue components$delegate;

    public SavedHandlesProvider(StateRegistry registry, StoreOwner storeOwner) {
        super();
        Checks.checkNotNull(registry, "savedStateRegistry");
        this.registry = registry;
        LazyValue lazyValue = new LazyValue(new KindedFunction(3, storeOwner));
        this.components$delegate = lazyValue;
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle pendingBundle = this.pendingBundle;
        if (pendingBundle != null) {
            bundle.putAll(pendingBundle);
        }
        // Handle bundles are written after the pending ones, so a handle's fresh state replaces a
        // pending entry with the same key.
        for (Map.Entry entry : (Set<Map.Entry>) ((HandlesViewModel) this.components$delegate.getValue()).handles
                .entrySet()) {
            String str = (String) entry.getKey();
            Bundle d = ((StateHandle) entry.getValue()).provider.saveState();
            // Bundles equal to Bundle.EMPTY are skipped.
            if (!Checks.areEqual(d, Bundle.EMPTY)) {
                bundle.putBundle(str, d);
            }
        }
        // Clearing the flag lets the next performRestore consume registry state again.
        this.restored = false;
        return bundle;
    }

    public final void performRestore() {
        if (!this.restored) {
            Bundle consumeRestoredStateForKey =
                    this.registry.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider");
            Bundle bundle = new Bundle();
            Bundle pendingBundle = this.pendingBundle;
            if (pendingBundle != null) {
                bundle.putAll(pendingBundle);
            }
            if (consumeRestoredStateForKey != null) {
                // Registry values are added after pending ones and win on duplicate keys.
                bundle.putAll(consumeRestoredStateForKey);
            }
            this.pendingBundle = bundle;
            this.restored = true;
            // Reading the lazy value forces the handles view model to be created.
            HandlesViewModel components$delegate = (HandlesViewModel) this.components$delegate.getValue();
        }
    }
}
