/* Stand-in for MapLibre's LatLng: a latitude/longitude pair in degrees. */
package org.maplibre.android.geometry;

public class LatLng {

    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
