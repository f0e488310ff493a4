/* Stand-in for MapLibre's Projection: the map area the view shows at the camera's target and zoom. */
package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.VisibleRegion;

public class Projection {

    private final MapLibreMap map;

    Projection(MapLibreMap map) {
        this.map = map;
    }

    /**
     * The box the view covers (bearing and tilt left aside): Web Mercator with 512-pixel tiles, the
     * view's size in density-independent pixels around the camera's target.
     */
    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = map.getCameraPosition();
        float density = map.view == null ? 1f : map.view.getResources().getDisplayMetrics().density;
        double halfWidth = map.view == null ? 0 : map.view.getWidth() / density / 2;
        double halfHeight = map.view == null ? 0 : map.view.getHeight() / density / 2;
        double world = 512 * Math.pow(2, camera.zoom);
        double x = (camera.target.getLongitude() + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.getLatitude()));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new VisibleRegion(LatLngBounds.from(latitude(y - halfHeight, world), (x + halfWidth) / world * 360 - 180,
                latitude(y + halfHeight, world), (x - halfWidth) / world * 360 - 180));
    }

    private static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }
}
