/*
 * Rejects a null manager, then returns the manager's currently active network.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.net.ConnectivityManager;
import android.net.Network;

public abstract class ConnectivityKt {
    public static final Network getActiveNetwork(ConnectivityManager $this$getActiveNetworkCompat) {
        Intrinsics.checkNotNullParameter($this$getActiveNetworkCompat, "<this>");
        return $this$getActiveNetworkCompat.getActiveNetwork();
    }
}
