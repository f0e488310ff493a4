/* Stand-in for MapLibre's VisibleRegion: the map area on the screen, as a box. */
package org.maplibre.android.geometry;

public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
