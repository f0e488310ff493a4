/* Stand-in for MapLibre's MapLibreMap: holds the map state the app sets and reads; draws nothing. */
package org.maplibre.android.maps;

public class MapLibreMap {

    private Style style;

    public void setStyle(Style.Builder builder) {
        this.style = builder.build();
    }

    public Style getStyle() {
        return style;
    }
}
