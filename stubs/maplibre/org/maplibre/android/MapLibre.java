/*
 * Stand-in for MapLibre Native's MapLibre entry point (org.maplibre.android). The real SDK needs
 * Android-only native libraries; this one keeps the application context and nothing else.
 */
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {

    private static MapLibre instance;

    private final Context context;

    private MapLibre(Context context) {
        this.context = context;
    }

    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) {
            instance = new MapLibre(context.getApplicationContext());
        }
        return instance;
    }

    public static Context getApplicationContext() {
        return instance.context;
    }
}
