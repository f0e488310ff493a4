/* Stand-in for MapLibre's CameraPosition: where the camera looks (target, zoom, tilt, bearing). */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

/**
 * Unlike MapLibre's CameraPosition, this stub has no equals or hashCode, so equal positions
 * compare unequal.
 */
public final class CameraPosition {

    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target;
        private double zoom;
        private double tilt;
        private double bearing;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
