package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One planned route: points (GeoPoint), steps (RouteStep), distance in metres, duration and
 * baseDuration in seconds, the motorway refs it uses (roads, e.g. "A7"), the encoded shape
 * (polyline, precision 6), the routing variant it was asked with ("" or a preference such as
 * "mautfrei") and restrictedTail: the metres at its end that were planned without the truck
 * restrictions (RoutingClient.planRoute's second section), 0 for a fully truck-checked route.
 */
public final class Route {
    public final List<GeoPoint> points;
    public final List<RouteStep> steps;
    public final List traffic;
    public final double distance;
    public final double duration;
    public final double trafficDelay;
    public final double baseDuration;
    public final List<String> roads;
    public final String shape;
    public final int[] speedLimits;
    public final String variant;
    public final List avoided;
    public final double restrictedTail;

    public Route(List<GeoPoint> points, List<RouteStep> steps, List traffic, double distance, double duration, double trafficDelay,
            double baseDuration, List<String> roads, String shape, int[] speedLimits, String variant, List avoided,
            double restrictedTail) {
        this.points = Objects.requireNonNull(points, "points");
        this.steps = Objects.requireNonNull(steps, "steps");
        this.traffic = Objects.requireNonNull(traffic, "traffic");
        this.distance = distance;
        this.duration = duration;
        this.trafficDelay = trafficDelay;
        this.baseDuration = baseDuration;
        this.roads = Objects.requireNonNull(roads, "roads");
        this.shape = Objects.requireNonNull(shape, "shape");
        this.speedLimits = Objects.requireNonNull(speedLimits, "speedLimits");
        this.variant = Objects.requireNonNull(variant, "variant");
        this.avoided = Objects.requireNonNull(avoided, "avoided");
        this.restrictedTail = restrictedTail;
    }

    /** A route as the routing server gives it: no traffic, no speed limits, no variant, nothing avoided. */
    public Route(List<GeoPoint> points, List<RouteStep> steps, double distance, double duration, double baseDuration, List<String> roads,
            String shape, double restrictedTail) {
        this(points, steps, Collections.emptyList(), distance, duration, 0.0, baseDuration, roads, shape, new int[0],
                "", Collections.emptyList(), restrictedTail);
    }

    /** The same route marked with the routing variant (preference) it was asked with. */
    public Route withVariant(String variant) {
        return new Route(points, steps, traffic, distance, duration, trafficDelay, baseDuration, roads, shape,
                speedLimits, variant, avoided, restrictedTail);
    }

    /** The same route with traffic, durations, speed limits, variant and avoided places replaced. */
    public Route copy(List traffic, double duration, double trafficDelay, double baseDuration, int[] speedLimits,
            String variant, List avoided) {
        return new Route(points, steps, traffic, distance, duration, trafficDelay, baseDuration, roads, shape,
                speedLimits, variant, avoided, restrictedTail);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Route)) {
            return false;
        }
        Route o = (Route) obj;
        return points.equals(o.points) && steps.equals(o.steps) && traffic.equals(o.traffic)
                && Double.compare(distance, o.distance) == 0 && Double.compare(duration, o.duration) == 0
                && Double.compare(trafficDelay, o.trafficDelay) == 0
                && Double.compare(baseDuration, o.baseDuration) == 0 && roads.equals(o.roads)
                && shape.equals(o.shape) && Arrays.equals(speedLimits, o.speedLimits) && variant.equals(o.variant)
                && avoided.equals(o.avoided) && Double.compare(restrictedTail, o.restrictedTail) == 0;
    }

    @Override
    public int hashCode() {
        int h = points.hashCode();
        h = h * 31 + steps.hashCode();
        h = h * 31 + traffic.hashCode();
        h = h * 31 + Double.hashCode(distance);
        h = h * 31 + Double.hashCode(duration);
        h = h * 31 + Double.hashCode(trafficDelay);
        h = h * 31 + Double.hashCode(baseDuration);
        h = h * 31 + roads.hashCode();
        h = h * 31 + shape.hashCode();
        h = h * 31 + Arrays.hashCode(speedLimits);
        h = h * 31 + variant.hashCode();
        h = h * 31 + avoided.hashCode();
        return h * 31 + Double.hashCode(restrictedTail);
    }

    @Override
    public String toString() {
        return "Route(points=" + points + ", steps=" + steps + ", traffic=" + traffic + ", distance=" + distance
                + ", duration=" + duration + ", trafficDelay=" + trafficDelay + ", baseDuration=" + baseDuration
                + ", roads=" + roads + ", shape=" + shape + ", speedLimits=" + Arrays.toString(speedLimits)
                + ", variant=" + variant + ", avoided=" + avoided + ", restrictedTail=" + restrictedTail + ")";
    }
}
