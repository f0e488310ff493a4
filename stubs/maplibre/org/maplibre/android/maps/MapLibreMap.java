/* Stand-in for MapLibre's MapLibreMap: holds the map state the app sets and reads; draws nothing. */
package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;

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
        this.cameraPosition = update.position != null ? update.position
                : new CameraPosition(update.target, update.zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The view the map is shown in (its size makes the visible region). */
    android.view.View view;

    public Projection getProjection() {
        return new Projection(this);
    }
}
