/*
 * Immutable value object for a computed route, bundling point and step lists, traffic events,
 * distance and duration figures, road names, a shape string, speed limits, a variant label, an
 * avoided list and a restricted tail value. The full constructor stores its arguments as given.
 * The shorter constructor fills traffic, avoided, speed limits and variant with empty values and
 * sets traffic delay to zero. copy builds a changed instance whose mask bits choose, field by
 * field, between the original's value and the argument. equals, hashCode and toString cover all
 * thirteen fields in declaration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Route {
    public final List<GeoPoint> points;
    public final List<RouteStep> steps;
    public final List<TrafficEvent> traffic;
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

    public Route(List points, List steps, List traffic, double distance, double duration, double trafficDelay,
            double baseDuration, List roads, String shape, int[] speedLimits, String variant, List avoided,
            double restrictedTail) {
        // Lists and the array are stored by reference, so later changes made through the caller's
        // references show through this object.
        this.points = points;
        this.steps = steps;
        this.traffic = traffic;
        this.distance = distance;
        this.duration = duration;
        this.trafficDelay = trafficDelay;
        this.baseDuration = baseDuration;
        this.roads = roads;
        this.shape = shape;
        this.speedLimits = speedLimits;
        this.variant = variant;
        this.avoided = avoided;
        this.restrictedTail = restrictedTail;
    }

    public Route(List points, List steps, double distance, double duration,
            double baseDuration, List roads, String shape, double restrictedTail, int mask) {
        // Bit 0x1000 of mask forces restrictedTail to 0.0, and no other bit is read here; for
        // example mask 0x1000 yields 0.0 whatever value is passed, while mask 0 keeps the passed
        // value.
        this(points, steps, CollectionsKt.emptyList(), distance, duration, 0.0, baseDuration, roads, shape, new int[0],
                "", CollectionsKt.emptyList(),
                (mask & 0x1000) != 0 ? 0.0 : restrictedTail);
    }

    /**
     * A set mask bit keeps the original's field instead of the argument: 4 traffic, 16 duration,
     * 32 trafficDelay, 64 baseDuration, 512 speedLimits, 1024 variant, 2048 avoided. Points,
     * steps, distance, roads, shape and restrictedTail always come from route. With mask 20 (4 |
     * 16) the copy keeps route's traffic and duration and takes trafficDelay, baseDuration,
     * speedLimits, variant and avoided from the arguments.
     */
    public static Route copy(Route route, List traffic, double duration, double trafficDelay,
            double baseDuration, int[] speedLimits, String variant, List avoided, int mask) {
        List points = route.points;
        List steps = route.steps;
        List trafficOut;
        if ((mask & 4) != 0) {
            trafficOut = route.traffic;
        } else {
            trafficOut = traffic;
        }
        double distance = route.distance;
        double durationOut;
        if ((mask & 16) != 0) {
            durationOut = route.duration;
        } else {
            durationOut = duration;
        }
        double trafficDelayOut;
        if ((mask & 32) != 0) {
            trafficDelayOut = route.trafficDelay;
        } else {
            trafficDelayOut = trafficDelay;
        }
        double baseDurationOut;
        if ((mask & 64) != 0) {
            baseDurationOut = route.baseDuration;
        } else {
            baseDurationOut = baseDuration;
        }
        List roads = route.roads;
        String shape = route.shape;
        int[] speedLimitsOut;
        if ((mask & 512) != 0) {
            speedLimitsOut = route.speedLimits;
        } else {
            speedLimitsOut = speedLimits;
        }
        String variantOut;
        if ((mask & 1024) != 0) {
            variantOut = route.variant;
        } else {
            variantOut = variant;
        }
        List avoidedOut;
        if ((mask & 2048) != 0) {
            avoidedOut = route.avoided;
        } else {
            avoidedOut = avoided;
        }
        double restrictedTail = route.restrictedTail;
        route.getClass();
        // Every reference field must be non-null, so a null argument whose mask bit is clear fails
        // here before any instance is built.
        Intrinsics.checkNotNull(points, "points");
        Intrinsics.checkNotNull(steps, "steps");
        Intrinsics.checkNotNull(trafficOut, "traffic");
        Intrinsics.checkNotNull(roads, "roads");
        Intrinsics.checkNotNull(shape, "shape");
        Intrinsics.checkNotNull(speedLimitsOut, "speedLimits");
        Intrinsics.checkNotNull(variantOut, "variant");
        Intrinsics.checkNotNull(avoidedOut, "avoided");
        return new Route(points, steps, trafficOut, distance, durationOut, trafficDelayOut,
                baseDurationOut, roads, shape, speedLimitsOut, variantOut, avoidedOut,
                restrictedTail);
    }

    /**
     * Fields are compared in declaration order, stopping at the first difference; doubles go
     * through Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof Route)) {
            result = false;
        } else {
            Route route = (Route) obj;
            if (!Intrinsics.areEqual(this.points, route.points)) {
                result = false;
            } else if (!Intrinsics.areEqual(this.steps, route.steps)) {
                result = false;
            } else if (!Intrinsics.areEqual(this.traffic, route.traffic)) {
                result = false;
            } else if (Double.compare(this.distance, route.distance) != 0) {
                result = false;
            } else if (Double.compare(this.duration, route.duration) != 0) {
                result = false;
            } else if (Double.compare(this.trafficDelay, route.trafficDelay) != 0) {
                result = false;
            } else if (Double.compare(this.baseDuration, route.baseDuration) != 0) {
                result = false;
            } else if (!Intrinsics.areEqual(this.roads, route.roads)) {
                result = false;
            } else if (!Intrinsics.areEqual(this.shape, route.shape)) {
                result = false;
            } else if (!Intrinsics.areEqual(this.speedLimits, route.speedLimits)) {
                result = false;
            } else if (!Intrinsics.areEqual(this.variant, route.variant)) {
                result = false;
            } else if (!Intrinsics.areEqual(this.avoided, route.avoided)) {
                result = false;
            } else if (Double.compare(this.restrictedTail, route.restrictedTail) != 0) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Every field is folded in declaration order with the usual multiply-by-31 scheme.
     * Arrays.hashCode hashes speedLimits by content, and reference fields are dereferenced
     * directly, so they are expected to be non-null.
     */
    @Override
    public final int hashCode() {
        int h = ((this.points.hashCode() * 31 + this.steps.hashCode()) * 31 + this.traffic.hashCode()) * 31;
        h = (h + Double.hashCode(this.distance)) * 31;
        h = (h + Double.hashCode(this.duration)) * 31;
        h = (h + Double.hashCode(this.trafficDelay)) * 31;
        h = (h + Double.hashCode(this.baseDuration)) * 31;
        h = ((this.roads.hashCode() + h) * 31 + this.shape.hashCode()) * 31;
        h = ((Arrays.hashCode(this.speedLimits) + h) * 31 + this.variant.hashCode()) * 31;
        return Double.hashCode(this.restrictedTail) + (this.avoided.hashCode() + h) * 31;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the speed limit values rather than the array's identity.
        String arrays = Arrays.toString(this.speedLimits);
        StringBuilder sb = new StringBuilder("Route(points=");
        sb.append(this.points);
        sb.append(", steps=");
        sb.append(this.steps);
        sb.append(", traffic=");
        sb.append(this.traffic);
        sb.append(", distance=");
        sb.append(this.distance);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", trafficDelay=");
        sb.append(this.trafficDelay);
        sb.append(", baseDuration=");
        sb.append(this.baseDuration);
        sb.append(", roads=");
        sb.append(this.roads);
        sb.append(", shape=");
        sb.append(this.shape);
        sb.append(", speedLimits=");
        sb.append(arrays).append(", variant=").append(this.variant).append(", avoided=");
        sb.append(this.avoided);
        sb.append(", restrictedTail=");
        sb.append(this.restrictedTail);
        sb.append(")");
        return sb.toString();
    }
}
