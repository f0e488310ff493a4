/* Stand-in for MapLibre's FillExtrusionLayer: a 3D building layer. */
package org.maplibre.android.style.layers;

public class FillExtrusionLayer extends Layer {

    public FillExtrusionLayer(String layerId, String sourceId) {
        super(layerId);
    }
}
