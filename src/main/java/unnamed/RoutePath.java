/*
 * Precomputes the running distance from a route's first point to each of its points, and answers
 * position queries from that table. distanceAt and indexForDistance convert between point index
 * and along-route distance. bearingAt gives a heading over a stretch at least two distance units
 * long. project maps an arbitrary point to its distance along the route through the nearest
 * segment that findNearestSegment finds. The table is filled once in the constructor, and the
 * query methods only read it.
 */
package unnamed;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RoutePath {
    public final Route route;
    public final List points;
    public final double[] cumulativeDistances;
    public final double totalLength;
    public boolean ready;

    public int segmentIndex;
    public double progress;

    public RoutePath(Route route) {
        Intrinsics.checkNotNullParameter(route, "route");
        this.route = route;
        this.points = route.points;
        this.cumulativeDistances = new double[points.size()];
        this.ready = true;

        int size = points.size();
        // Entry 0 keeps its default 0.0, and each later entry adds the leg from the previous
        // point. For example, legs of 10 and 15 give [0, 10, 25].
        for (int i = 1; i < size; i++) {
            double[] distances = this.cumulativeDistances;
            double previous = distances[i - 1];
            int sentinel = GeoUtils.sentinel;
            distances[i] = previous + GeoUtils.distance((GeoPoint) this.points.get(i - 1), (GeoPoint) this.points.get(i));
        }
        // An empty route has length 0; otherwise the last cumulative entry is the total.
        this.totalLength = this.points.isEmpty() ? 0.0 : this.cumulativeDistances[this.points.size() - 1];
    }

    public final double distanceAt(int i) {
        if (this.points.isEmpty()) {
            return 0.0;
        }
        // Out-of-range indices clamp to the ends: with 5 points, -3 reads entry 0 and 9 reads
        // entry 4.
        int index = RangesKt.coerceIn(i, 0, this.points.size() - 1);
        return this.cumulativeDistances[index];
    }

    // Binary search for the last point whose cumulative distance does not exceed the given one.
    public final int indexForDistance(double distance) {
        if (this.points.isEmpty()) {
            return 0;
        }
        int high = this.points.size() - 1;
        int low = 0;
        while (low < high) {
            // Rounding mid up lets low = mid always make progress when high = low + 1. Trace with
            // [0, 10, 25, 40] and 30: mid 2 (25 ≤ 30) sets low to 2, then mid 3 (40 > 30) sets
            // high to 2, returning 2. A distance below 0 gives 0, and one beyond the end gives the
            // last index.
            int mid = (low + high + 1) / 2;
            if (this.cumulativeDistances[mid] <= distance) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /**
     * Scans segments first..last inclusive, where segment i runs from point i to point i+1, so
     * last may be at most size-2. Strict < keeps the earliest segment on ties. An empty range
     * returns index first, fraction 0 and distance Double.MAX_VALUE.
     */
    public final RankedDistance findNearestSegment(GeoPoint point, int first, int last) {
        double weight = 0.0;
        int nearestIndex = first;
        double nearestDistance = Double.MAX_VALUE;
        if (first > last) {
            return new RankedDistance(weight, nearestDistance, nearestIndex);
        }
        int i = first;
        while (true) {
            int sentinel = GeoUtils.sentinel;
            Pair projection = GeoUtils.projectOntoSegment(point, (GeoPoint) this.points.get(i), (GeoPoint) this.points.get(i + 1));
            double distance = ((Number) projection.getFirst()).doubleValue();
            double fraction = ((Number) projection.getSecond()).doubleValue();
            if (distance < nearestDistance) {
                weight = fraction;
                nearestIndex = i;
                nearestDistance = distance;
            }
            if (i == last) {
                return new RankedDistance(weight, nearestDistance, nearestIndex);
            }
            i++;
        }
    }

    /**
     * Start is clamped to the last segment's start. Trace with entries [0, 0.5, 1.5, 3] and i 0:
     * end passes 1 and 2 and stops at 3, the final point, because the loop never goes beyond the
     * last index. Fewer than two points give 0.
     */
    public final double bearingAt(int i) {
        if (this.points.size() < 2) {
            return 0.0;
        }
        int start = RangesKt.coerceIn(i, 0, this.points.size() - 2);
        int end = start + 1;
        // Skip ahead until the end point lies at least 2 units further along the route.
        while (end < this.points.size() - 1 && this.cumulativeDistances[end] - this.cumulativeDistances[start] < 2.0) {
            end++;
        }
        int sentinel = GeoUtils.sentinel;
        // The bearing from start to end.
        return GeoUtils.bearing((GeoPoint) this.points.get(start), (GeoPoint) this.points.get(end));
    }

    public final Proximity project(GeoPoint point) {
        Intrinsics.checkNotNullParameter(point, "p");
        // With no segment to project onto, the result reports distance MAX_VALUE at index 0.
        if (this.points.size() < 2) {
            return new Proximity(0.0, Double.MAX_VALUE, 0);
        }
        RankedDistance nearest = findNearestSegment(point, 0, this.points.size() - 2);
        int index = nearest.segmentIndex;
        double[] distances = this.cumulativeDistances;
        // Along-route distance is the segment's start entry plus fraction times its length. For
        // example, entries 100 and 140 with fraction 0.25 give 110.
        return new Proximity((nearest.fraction * (distances[index + 1] - distances[index])) + distances[index], nearest.distance, index);
    }
}
