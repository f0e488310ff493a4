/*
 * A LifecycleOwner that also supplies an OnBackPressedDispatcher.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

public interface ProviderSource extends LifecycleOwner {
    OnBackPressedDispatcher getProvider();
}
