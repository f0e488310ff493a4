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

    /** The screen pixel of a place: its Web Mercator offset from the camera's target, in pixels, from the view's centre. */
    public android.graphics.PointF toScreenLocation(org.maplibre.android.geometry.LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        float density = map.view == null ? 1f : map.view.getResources().getDisplayMetrics().density;
        double world = 512 * Math.pow(2, camera.zoom);
        double dx = (x(point.getLongitude(), world) - x(camera.target.getLongitude(), world)) * density;
        double dy = (y(point.getLatitude(), world) - y(camera.target.getLatitude(), world)) * density;
        float width = map.view == null ? 0 : map.view.getWidth();
        float height = map.view == null ? 0 : map.view.getHeight();
        return new android.graphics.PointF((float) (width / 2 + dx), (float) (height / 2 + dy));
    }

    /** The place at a screen pixel (the reverse of toScreenLocation). */
    public org.maplibre.android.geometry.LatLng fromScreenLocation(android.graphics.PointF screen) {
        CameraPosition camera = map.getCameraPosition();
        float density = map.view == null ? 1f : map.view.getResources().getDisplayMetrics().density;
        double world = 512 * Math.pow(2, camera.zoom);
        float width = map.view == null ? 0 : map.view.getWidth();
        float height = map.view == null ? 0 : map.view.getHeight();
        double x = x(camera.target.getLongitude(), world) + (screen.x - width / 2) / density;
        double y = y(camera.target.getLatitude(), world) + (screen.y - height / 2) / density;
        return new org.maplibre.android.geometry.LatLng(latitude(y, world), x / world * 360 - 180);
    }

    private static double x(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    private static double y(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }
}
