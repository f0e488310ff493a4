/*
 * Stand-in for MapLibre Native's OfflineRegion: one downloaded map area of the OfflineManager.
 */
package org.maplibre.android.offline;

public class OfflineRegion {

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    private final OfflineManager manager;

    OfflineRegion(OfflineManager manager) {
        this.manager = manager;
    }

    /** Removes the region and its tiles from the offline database. */
    public void delete(OfflineRegionDeleteCallback callback) {
        boolean removed;
        synchronized (manager.regions) {
            removed = manager.regions.remove(this);
        }
        if (removed) {
            manager.handler.post(callback::onDelete);
        } else {
            manager.handler.post(() -> callback.onError("Region already deleted"));
        }
    }
}
