/* Stand-in for MapLibre's CameraUpdate: the target and zoom the camera is to move to. */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

public class CameraUpdate {

    public final LatLng target;
    public final double zoom;

    CameraUpdate(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** A move to the whole camera position (target, zoom, tilt, bearing); null for the other moves. */
    public CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this(position.target, position.zoom);
        this.position = position;
    }
}
