/* Stand-in for MapLibre's GeoJsonSource: holds the features last set; nothing is rendered. */
package org.maplibre.android.style.sources;

import java.util.Collections;

import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

public class GeoJsonSource extends Source {

    private FeatureCollection features = FeatureCollection.fromFeatures(Collections.<Feature>emptyList());

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(Feature feature) {
        this.features = FeatureCollection.fromFeature(feature);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        this.features = featureCollection;
    }

    /** The features last set (the filter is not applied: the app passes none). */
    public java.util.List<Feature> querySourceFeatures(org.maplibre.android.style.expressions.Expression filter) {
        java.util.List<Feature> list = features.features();
        return list == null ? Collections.<Feature>emptyList() : list;
    }

}
