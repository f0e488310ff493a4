/*
 * Stand-in for MapLibre Native's OfflineManager (org.maplibre.android.offline). The real one keeps
 * the downloaded regions in its offline database; this one keeps them in a list of the process,
 * and answers on the main thread like the real one.
 */
package org.maplibre.android.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class OfflineManager {

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    private static OfflineManager instance;

    final List<OfflineRegion> regions = new ArrayList<>();

    final Handler handler = new Handler(Looper.getMainLooper());

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    /** Adds a region of the definition to the offline database; its download starts once it is set active. */
    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata, CreateOfflineRegionCallback callback) {
        OfflineRegion region = new OfflineRegion(this, definition, metadata);
        synchronized (regions) {
            regions.add(region);
        }
        handler.post(() -> callback.onCreate(region));
    }

    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        OfflineRegion[] current;
        synchronized (regions) {
            current = regions.toArray(new OfflineRegion[0]);
        }
        handler.post(() -> callback.onList(current));
    }
}
