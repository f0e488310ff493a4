/* Stand-in for MapLibre Native's OfflineRegionDefinition: what area of which style a region holds. */
package org.maplibre.android.offline;

import org.maplibre.android.geometry.LatLngBounds;

public interface OfflineRegionDefinition {

    LatLngBounds getBounds();

    double getMinZoom();

    double getMaxZoom();

    String getStyleURL();
}
