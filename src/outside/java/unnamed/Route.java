package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Route {
    public final List points;
    public final List steps;
    public final List traffic;
    public final double distance;
    public final double duration;
    public final double trafficDelay;
    public final double baseDuration;
    public final List roads;
    public final String shape;
    public final int[] speedLimits;
    public final String variant;
    public final List avoided;
    public final double restrictedTail;

    public Route(List points, List steps, List traffic, double distance, double duration, double trafficDelay,
            double baseDuration, List roads, String shape, int[] speedLimits, String variant, List avoided,
            double restrictedTail) {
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

    public Route(ArrayList points, ArrayList steps, double distance, double duration,
            double baseDuration, List roads, String shape, double restrictedTail, int mask) {
        this(points, steps, DefaultLists.EMPTY, distance, duration, 0.0, baseDuration, roads, shape, new int[0],
                "", DefaultLists.EMPTY,
                (mask & 0x1000) != 0 ? 0.0 : restrictedTail);
    }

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
        Checks.checkNotNull(points, "points");
        Checks.checkNotNull(steps, "steps");
        Checks.checkNotNull(trafficOut, "traffic");
        Checks.checkNotNull(roads, "roads");
        Checks.checkNotNull(shape, "shape");
        Checks.checkNotNull(speedLimitsOut, "speedLimits");
        Checks.checkNotNull(variantOut, "variant");
        Checks.checkNotNull(avoidedOut, "avoided");
        return new Route(points, steps, trafficOut, distance, durationOut, trafficDelayOut,
                baseDurationOut, roads, shape, speedLimitsOut, variantOut, avoidedOut,
                restrictedTail);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof Route)) {
            result = false;
        } else {
            Route route = (Route) obj;
            if (!Checks.areEqual(this.points, route.points)) {
                result = false;
            } else if (!Checks.areEqual(this.steps, route.steps)) {
                result = false;
            } else if (!Checks.areEqual(this.traffic, route.traffic)) {
                result = false;
            } else if (Double.compare(this.distance, route.distance) != 0) {
                result = false;
            } else if (Double.compare(this.duration, route.duration) != 0) {
                result = false;
            } else if (Double.compare(this.trafficDelay, route.trafficDelay) != 0) {
                result = false;
            } else if (Double.compare(this.baseDuration, route.baseDuration) != 0) {
                result = false;
            } else if (!Checks.areEqual(this.roads, route.roads)) {
                result = false;
            } else if (!Checks.areEqual(this.shape, route.shape)) {
                result = false;
            } else if (!Checks.areEqual(this.speedLimits, route.speedLimits)) {
                result = false;
            } else if (!Checks.areEqual(this.variant, route.variant)) {
                result = false;
            } else if (!Checks.areEqual(this.avoided, route.avoided)) {
                result = false;
            } else if (Double.compare(this.restrictedTail, route.restrictedTail) != 0) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.restrictedTail)
                + (this.avoided.hashCode()
                        + HashCombiner.hashString(
                                (Arrays.hashCode(this.speedLimits)
                                        + HashCombiner.hashString(
                                                (this.roads.hashCode()
                                                        + DialogUtils.hashDouble(this.baseDuration,
                                                                DialogUtils.hashDouble(this.trafficDelay,
                                                                        DialogUtils.hashDouble(this.duration,
                                                                                DialogUtils.hashDouble(
                                                                                        this.distance,
                                                                                        (this.traffic.hashCode()
                                                                                                + (this.steps
                                                                                                        .hashCode()
                                                                                                        + this.points
                                                                                                                .hashCode()
                                                                                                                * 31)
                                                                                                        * 31)
                                                                                                * 31,
                                                                                        31),
                                                                                31),
                                                                        31),
                                                                31))
                                                        * 31,
                                                31, this.shape))
                                        * 31,
                                31, this.variant))
                        * 31;
    }

    @Override
    public final String toString() {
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
        HashCombiner.appendAll(sb, arrays, ", variant=", this.variant, ", avoided=");
        sb.append(this.avoided);
        sb.append(", restrictedTail=");
        sb.append(this.restrictedTail);
        sb.append(")");
        return sb.toString();
    }
}
