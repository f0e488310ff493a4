package unnamed;

/**
 * Where a point lies against a route path (RoutePath.project): offset is the along-route distance
 * in metres of its nearest point on the route, distance its distance in metres from the route,
 * index the segment it lies at.
 */
public final class Proximity {
    public final double offset;
    public final double distance;
    public final int index;

    public Proximity(double offset, double distance, int index) {
        this.offset = offset;
        this.distance = distance;
        this.index = index;
    }

    @Override
    public String toString() {
        return "Proximity(offset=" + offset + ", distance=" + distance + ", index=" + index + ")";
    }
}
