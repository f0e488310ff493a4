/* Stand-in for MapLibre's OnMapReadyCallback: called once the map can be used. */
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap map);
}
