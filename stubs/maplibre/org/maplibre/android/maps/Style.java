/*
 * Stand-in for MapLibre's Style: holds the style JSON the app sets on the map; nothing is
 * rendered.
 */
package org.maplibre.android.maps;

public class Style {

    private final String json;

    Style(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public static class Builder {

        private String json;

        public Builder fromJson(String styleJson) {
            this.json = styleJson;
            return this;
        }

        Style build() {
            return new Style(json);
        }
    }
}
