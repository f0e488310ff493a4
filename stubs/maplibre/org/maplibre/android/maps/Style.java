/*
 * Stand-in for MapLibre's Style: holds the style JSON the app sets on the map; nothing is
 * rendered.
 */
package org.maplibre.android.maps;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

public class Style {

    private final String json;

    Style(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public Layer getLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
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
