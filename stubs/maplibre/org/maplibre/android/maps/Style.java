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
        readGeoJsonSources(json);
    }

    /** Called once the style set on the map has loaded. */
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    /** The style's GeoJSON sources and the layers drawn from them (layer id to source id), as the renderer reads them from the JSON. */
    private final Map<String, String> layerSources = new LinkedHashMap<>();

    private void readGeoJsonSources(String json) {
        try {
            org.json.JSONObject style = new org.json.JSONObject(json);
            org.json.JSONObject sourceList = style.optJSONObject("sources");
            if (sourceList == null) {
                return;
            }
            java.util.Iterator<String> ids = sourceList.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                org.json.JSONObject source = sourceList.optJSONObject(id);
                if (source != null && "geojson".equals(source.optString("type"))) {
                    sources.put(id, new org.maplibre.android.style.sources.GeoJsonSource(id));
                }
            }
            org.json.JSONArray layerList = style.optJSONArray("layers");
            for (int i = 0; layerList != null && i < layerList.length(); i++) {
                org.json.JSONObject layer = layerList.optJSONObject(i);
                if (layer == null) {
                    continue;
                }
                // Each layer as its object (the fill extrusions as FillExtrusionLayer), with its visibility.
                Layer object = "fill-extrusion".equals(layer.optString("type"))
                        ? new org.maplibre.android.style.layers.FillExtrusionLayer(layer.optString("id"), layer.optString("source"))
                        : new Layer(layer.optString("id")) { };
                org.json.JSONObject layout = layer.optJSONObject("layout");
                object.setProperties(org.maplibre.android.style.layers.PropertyFactory.visibility(layout == null ? "visible" : layout.optString("visibility", "visible")));
                layers.add(object);
                if (sources.containsKey(layer.optString("source"))) {
                    layerSources.put(layer.optString("id"), layer.optString("source"));
                }
            }
        } catch (org.json.JSONException | RuntimeException e) {
            // not a style document: no sources
        }
    }

    /** The source a layer draws from, null for a layer not in the style. */
    String sourceOf(String layerId) {
        return layerSources.get(layerId);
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

    public Bitmap getImage(String name) {
        return images.get(name);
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
