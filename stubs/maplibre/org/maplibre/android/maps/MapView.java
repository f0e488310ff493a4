/*
 * Stand-in for MapLibre's MapView: a plain view that renders no tiles (the renderer is native)
 * and hands out the MapLibreMap that holds the state the app sets and reads.
 */
package org.maplibre.android.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapLibreMap map = new MapLibreMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8E4DA);
        map.view = this;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /** A tap (finger down and up) goes to the map's click listeners at that screen point. */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
            map.onTap(new android.graphics.PointF(event.getX(), event.getY()));
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
