package unnamed;

/**
 * Where a point lies against a route path (RoutePath.project): distance is the along-route distance
 * in metres of its nearest point on the route, offset its distance in metres beside the route,
 * index the segment it lies at.
 */
public final class Proximity {
    public final double distance;
    public final double offset;
    public final int index;

    public Proximity(double distance, double offset, int index) {
        this.distance = distance;
        this.offset = offset;
        this.index = index;
    }

    @Override
    public String toString() {
        return "Proximity(distance=" + distance + ", offset=" + offset + ", index=" + index + ")";
    }
}
