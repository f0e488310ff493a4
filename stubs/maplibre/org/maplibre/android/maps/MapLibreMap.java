/* Stand-in for MapLibre's MapLibreMap: holds the map state the app sets and reads; draws nothing. */
package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraUpdate;

public class MapLibreMap {

    private Style style;

    public void setStyle(Style.Builder builder) {
        this.style = builder.build();
    }

    public Style getStyle() {
        return style;
    }

    private CameraUpdate camera;

    /** Moves the camera at once (there is nothing to animate); durationMs is ignored. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        this.camera = update;
    }
}
