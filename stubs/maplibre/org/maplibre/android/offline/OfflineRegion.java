/*
 * Stand-in for MapLibre Native's OfflineRegion: one downloaded map area of the OfflineManager.
 */
package org.maplibre.android.offline;

public class OfflineRegion {

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    public static final int STATE_INACTIVE = 0;

    public static final int STATE_ACTIVE = 1;

    private final OfflineManager manager;

    private OfflineRegionDefinition definition;

    private byte[] metadata;

    private int downloadState = STATE_INACTIVE;

    OfflineRegion(OfflineManager manager) {
        this.manager = manager;
    }

    OfflineRegion(OfflineManager manager, OfflineRegionDefinition definition, byte[] metadata) {
        this(manager);
        this.definition = definition;
        this.metadata = metadata;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    /** STATE_ACTIVE starts (or resumes) the download of the region's tiles, STATE_INACTIVE pauses it. */
    public void setDownloadState(int state) {
        this.downloadState = state;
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
