package unnamed;

import de.garlavia.app.MainActivity;

import java.nio.charset.StandardCharsets;

import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineRegion;

/**
 * The outcome of saving a map area for offline use (MainActivityClickListener's download): the
 * region made starts downloading and the driver is told its name (kept in the region's metadata),
 * or why it was not saved.
 */
public final class RegionCallback implements OfflineManager.CreateOfflineRegionCallback {
    public final MainActivity activity;
    public final int kind;

    public RegionCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCreate(OfflineRegion offlineRegion) {
        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
        activity.showToast(Strings.translate("Kartenbereich wird gespeichert: {0}", new String(offlineRegion.getMetadata(), StandardCharsets.UTF_8)));
    }

    @Override
    public void onError(String error) {
        activity.showToast(Strings.translate("Kartenbereich nicht gespeichert: {0}", error));
    }
}
