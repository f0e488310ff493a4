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

    /** Sets the style; with nothing to fetch or render it has loaded at once, and the callback gets it. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        setStyle(builder);
        callback.onStyleLoaded(style);
    }

    public Style getStyle() {
        return style;
    }

    private CameraUpdate camera;

    /** Moves the camera at once (there is nothing to animate); durationMs is ignored. The camera is idle again at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        this.camera = update;
        this.cameraPosition = update.position != null ? update.position
                : new CameraPosition(update.target, update.zoom, cameraPosition.tilt, cameraPosition.bearing);
        for (OnCameraIdleListener listener : new java.util.ArrayList<>(idleListeners)) {
            listener.onCameraIdle();
        }
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final java.util.List<OnCameraIdleListener> idleListeners = new java.util.ArrayList<>();

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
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

    public interface OnMapClickListener {
        boolean onMapClick(org.maplibre.android.geometry.LatLng point);
    }

    private final java.util.List<OnMapClickListener> clickListeners = new java.util.ArrayList<>();

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** A tap on the view at the screen point: the listeners in turn until one takes it. */
    void onTap(android.graphics.PointF screenPoint) {
        LatLng point = getProjection().fromScreenLocation(screenPoint);
        for (OnMapClickListener listener : new java.util.ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    /**
     * The features of the named layers' GeoJSON sources that lie in the screen box (a point inside
     * it, or a line with a vertex inside it); layers not in the style give nothing.
     */
    public java.util.List<org.maplibre.geojson.Feature> queryRenderedFeatures(android.graphics.RectF box, String... layerIds) {
        java.util.List<org.maplibre.geojson.Feature> hits = new java.util.ArrayList<>();
        if (style == null) {
            return hits;
        }
        Projection projection = getProjection();
        for (String layerId : layerIds) {
            String sourceId = style.sourceOf(layerId);
            org.maplibre.android.style.sources.Source source = sourceId == null ? null : style.getSourceAs(sourceId);
            if (!(source instanceof org.maplibre.android.style.sources.GeoJsonSource)) {
                continue;
            }
            for (org.maplibre.geojson.Feature feature : ((org.maplibre.android.style.sources.GeoJsonSource) source).querySourceFeatures(null)) {
                java.util.List<org.maplibre.geojson.Point> points = new java.util.ArrayList<>();
                if (feature.geometry() instanceof org.maplibre.geojson.Point) {
                    points.add((org.maplibre.geojson.Point) feature.geometry());
                } else if (feature.geometry() instanceof org.maplibre.geojson.LineString) {
                    points.addAll(((org.maplibre.geojson.LineString) feature.geometry()).coordinates());
                }
                for (org.maplibre.geojson.Point point : points) {
                    android.graphics.PointF screen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                    if (box.contains(screen.x, screen.y)) {
                        hits.add(feature);
                        break;
                    }
                }
            }
        }
        return hits;
    }
}
