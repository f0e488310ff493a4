/*
 * Coroutine body that, for each route in paths, finds which candidates lie along it and returns
 * one sorted list per route, in the same order as paths. Variant 0 treats candidates as
 * RoadRestriction features and variant 1 as SchoolPlace items. Both build a set of grid cells
 * around the route's waypoints to skip far-away candidates cheaply. They then project the
 * remaining points onto the route with RoutePath.project, drop repeated ids and sort with a
 * LengthComparator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class MatchSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses the branch in invokeSuspend: 0 for road features, any other value for schools.
     */
    public final int variant;
    public final List paths;
    public final List candidates;

    /**
     * Arity 2 covers the scope and continuation parameters of the Function2 invoke.
     */
    public MatchSuspendLambda(List paths, List candidates, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.paths = paths;
        this.candidates = candidates;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a fresh instance bound to the new continuation that shares the same paths and
        // candidates lists; every non-zero variant becomes 1, which runs the same branch.
        switch (this.variant) {
            case 0:
                return new MatchSuspendLambda(this.paths, this.candidates, continuation, 0);
            default:
                return new MatchSuspendLambda(this.paths, this.candidates, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object continuationArg) {
        int mode = this.variant;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) continuationArg;
        switch (mode) {
            case 0:
                // Both cases create a new instance and run it at once; the scope itself plays no
                // part in the matching.
                return ((MatchSuspendLambda) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((MatchSuspendLambda) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int mode = this.variant;
        // Shared result for routes that cannot match anything.
        List emptyList = CollectionsKt.emptyList();
        List list = this.candidates;
        Iterable iterable = this.paths;
        switch (mode) {
            case 0: {
                // Rethrows if the coroutine was resumed with a failure.
                ResultKt.throwOnFailure(obj);
                // Pre-sizes the result list to the size of paths when it is a Collection, or to 10
                // otherwise.
                int expectedSize = CollectionsKt.collectionSizeOrDefault(iterable, 10);
                ArrayList results = new ArrayList(expectedSize);
                for (RoutePath routePath : (Iterable<RoutePath>) iterable) {
                    OverpassRestrictions features = OverpassRestrictions.INSTANCE;
                    Intrinsics.checkNotNullParameter(routePath, "eng");
                    Intrinsics.checkNotNullParameter(list, "list");
                    List waypoints = routePath.route.points;
                    List matches;
                    // A route needs at least two waypoints and there must be candidates; otherwise
                    // the route gets the empty list without further work.
                    if (waypoints.size() >= 2 && !list.isEmpty()) {
                        // Grid cells around every waypoint, including the neighbouring cells
                        HashSet cells = new HashSet();
                        for (GeoPoint geoPoint : (List<GeoPoint>) waypoints) {
                            for (int latStep = -1; latStep < 2; latStep++) {
                                for (int lonStep = -1; lonStep < 2; lonStep++) {
                                    // Cell key: floor(lat / 0.002) in the high 32 bits XOR
                                    // floor(lon / 0.003) masked to the low 32 bits. Since & binds
                                    // tighter than ^, the mask applies only to the longitude index
                                    // and keeps a negative index out of the latitude half.
                                    // Example: lat 0.0051 and lon 0.0100 give indices 2 and 3, so
                                    // the key is (2 << 32) ^ 3; the nine offsets add the 3x3 block
                                    // around it.
                                    double lat = latStep * 0.002 + geoPoint.lat;
                                    double lon = lonStep * 0.003 + geoPoint.lon;
                                    long high = (long) Math.floor(lat / 0.002) << 32;
                                    cells.add((long) Math.floor(lon / 0.003) & 0xffffffffL ^ high);
                                }
                            }
                        }
                        ArrayList found = new ArrayList();
                        nextFeature:
                        for (RoadRestriction feature : (List<RoadRestriction>) list) {
                            List geometry = feature.way;
                            GeoPoint location = feature.location;
                            // Features with a way of two or more points are matched along their
                            // geometry; all others, including shorter ways, fall back to their
                            // single location.
                            if (geometry != null && geometry.size() >= 2) {
                                if (!geometry.isEmpty()) {
                                    // Quick reject: the feature is skipped unless at least one way
                                    // vertex falls in a route cell.
                                    Iterator iterator = geometry.iterator();
                                    do {
                                        if (!iterator.hasNext()) {
                                            continue nextFeature;
                                        }
                                    } while (!cells.contains(OverpassRestrictions.INSTANCE.cellKey((GeoPoint) iterator.next())));
                                    // Across all segments, counts qualifying samples and keeps the
                                    // sample with the smallest route distance, together with the
                                    // route segment index it projected to.
                                    int lastSegment = geometry.size() - 1;
                                    kotlin.Pair best = null;
                                    int hits = 0;
                                    double bestDistance = Double.MAX_VALUE;
                                    int nextIndex;
                                    for (int segment = 0; segment < lastSegment; segment = nextIndex) {
                                        GeoPoint start = (GeoPoint) geometry.get(segment);
                                        nextIndex = segment + 1;
                                        GeoPoint end = (GeoPoint) geometry.get(nextIndex);
                                        // About one sample per 10 units of GeoUtils.distance and
                                        // never fewer than one step. A 35-unit segment gives 3
                                        // steps, sampled at fractions 0, 1/3 and 2/3, and at 1
                                        // only on the last segment.
                                        int steps = Math.max(1, (int) (GeoUtils.distance(start, end) / 10));
                                        double bearing = GeoUtils.bearing(start, end);
                                        if (steps >= 0) {
                                            int step = 0;
                                            while (true) {
                                                // The end point of a segment is sampled only on the last segment
                                                if (step != steps || segment >= geometry.size() - 2) {
                                                    double fraction = (double) step / steps;
                                                    double startLat = start.lat;
                                                    // Linear interpolation in degrees; fraction 0.5
                                                    // gives the segment's midpoint in both lat and lon.
                                                    double sampleLat = (end.lat - startLat) * fraction + startLat;
                                                    double startLon = start.lon;
                                                    double sampleLon = (end.lon - startLon) * fraction + startLon;
                                                    GeoPoint sample = new GeoPoint(sampleLat, sampleLon);
                                                    // Only samples inside a route cell are projected, so
                                                    // project runs on nearby points alone.
                                                    if (cells.contains(OverpassRestrictions.INSTANCE.cellKey(sample))) {
                                                        Proximity proximity = routePath.project(sample);
                                                        int segmentIndex = proximity.index;
                                                        // Samples whose projection offset is 20 or more are
                                                        // ignored.
                                                        if (!(proximity.offset >= 20.0)) {
                                                            int scale = GeoUtils.sentinel;
                                                            double angle = GeoMath.INSTANCE.angleDiff(bearing, routePath.bearingAt(segmentIndex));
                                                            // A sample counts when the segment's bearing is
                                                            // within 30 degrees of the route's bearing at the
                                                            // projected index. For features not marked oneway it
                                                            // also counts when the difference is over 150
                                                            // degrees, so they match a route running against
                                                            // their drawing direction.
                                                            if (angle < 30.0 || !feature.oneway && angle > 150.0) {
                                                                hits++;
                                                                double distance = proximity.distance;
                                                                if (distance < bestDistance) {
                                                                    Integer boxedIndex = segmentIndex;
                                                                    best = new kotlin.Pair(sample, boxedIndex);
                                                                    bestDistance = distance;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                if (step == steps) {
                                                    break;
                                                }
                                                step++;
                                            }
                                        }
                                    }
                                    // At least two qualifying samples are required, so one sample
                                    // near the route is not enough; the overlay uses the closest
                                    // sample and the route's bearing at its segment index.
                                    if (hits >= 2 && best != null) {
                                        GeoPoint point = (GeoPoint) best.getFirst();
                                        double heading = routePath.bearingAt(((Number) best.getSecond()).intValue());
                                        RouteOverlay headingPoint = new RouteOverlay(point, heading);
                                        found.add(new FeatureMatch(feature, bestDistance, headingPoint));
                                    }
                                }
                            } else if (cells.contains(OverpassRestrictions.INSTANCE.cellKey(location))) {
                                Proximity proximity = routePath.project(location);
                                if (proximity.offset < 20.0) {
                                    double distance = proximity.distance;
                                    double heading = routePath.bearingAt(proximity.index);
                                    RouteOverlay headingPoint = new RouteOverlay(location, heading);
                                    found.add(new FeatureMatch(feature, distance, headingPoint));
                                }
                            }
                        }
                        // Keeps the first match per feature id in candidate order, so repeated ids
                        // in candidates yield a single match.
                        HashSet seenIds = new HashSet();
                        ArrayList unique = new ArrayList();
                        int count = found.size();
                        int index = 0;
                        while (index < count) {
                            Object item = found.get(index);
                            index++;
                            if (seenIds.add(((FeatureMatch) item).feature.id)) {
                                unique.add(item);
                            }
                        }
                        // Sorting runs after deduplication, so candidate order, not the sort,
                        // decides which duplicate survives.
                        matches = CollectionsKt.sortedWith(unique, new LengthComparator(21));
                    } else {
                        matches = emptyList;
                    }
                    // Every route gets exactly one entry, possibly empty, so results line up index
                    // for index with paths.
                    results.add(matches);
                }
                return results;
            }
            default: {
                ResultKt.throwOnFailure(obj);
                int expectedSize = CollectionsKt.collectionSizeOrDefault(iterable, 10);
                ArrayList results = new ArrayList(expectedSize);
                for (RoutePath routePath : (Iterable<RoutePath>) iterable) {
                    OverpassClient schools = OverpassClient.INSTANCE;
                    Intrinsics.checkNotNullParameter(routePath, "eng");
                    Intrinsics.checkNotNullParameter(list, "list");
                    List waypoints = routePath.route.points;
                    List matches;
                    if (waypoints.size() >= 2 && !list.isEmpty()) {
                        // Grid cells around every waypoint, including the neighbouring cells
                        HashSet cells = new HashSet();
                        for (GeoPoint geoPoint : (List<GeoPoint>) waypoints) {
                            for (int latStep = -1; latStep < 2; latStep++) {
                                for (int lonStep = -1; lonStep < 2; lonStep++) {
                                    // Same cell scheme as the road branch; here the longitude
                                    // offset is added inside the floor, which yields the same key.
                                    double lat = latStep * 0.002 + geoPoint.lat;
                                    double lon = geoPoint.lon;
                                    long high = (long) Math.floor(lat / 0.002) << 32;
                                    cells.add((long) Math.floor((lonStep * 0.003 + lon) / 0.003) & 0xffffffffL ^ high);
                                }
                            }
                        }
                        ArrayList found = new ArrayList();
                        for (SchoolPlace schoolPlace : (List<SchoolPlace>) list) {
                            // Points to test: the school's position first, then its geometry
                            // points if there are any.
                            List outline = CollectionsKt.listOf(schoolPlace.position);
                            List extraPoints = schoolPlace.geometry;
                            if (extraPoints == null) {
                                extraPoints = emptyList;
                            }
                            List points = CollectionsKt.plus(outline, extraPoints);
                            int count = points.size();
                            double bestOffset = Double.MAX_VALUE;
                            int index = 0;
                            double bestDistance = Double.MAX_VALUE;
                            // Tracks the smallest projection offset seen and the route distance of
                            // that same point.
                            while (index < count) {
                                Object item = points.get(index);
                                index++;
                                GeoPoint geoPoint = (GeoPoint) item;
                                if (cells.contains((long) Math.floor(geoPoint.lat / 0.002) << 32
                                        ^ (long) Math.floor(geoPoint.lon / 0.003) & 0xffffffffL)) {
                                    Proximity proximity = routePath.project(geoPoint);
                                    double offset = proximity.offset;
                                    if (offset < bestOffset) {
                                        bestDistance = proximity.distance;
                                        bestOffset = offset;
                                    }
                                    // Stops at the first point within offset 40, so the recorded
                                    // distance belongs to that point and not necessarily to the
                                    // nearest one.
                                    if (bestOffset <= 40.0) {
                                        break;
                                    }
                                }
                            }
                            // A school with no point in a route cell keeps bestOffset at
                            // Double.MAX_VALUE and is not added.
                            if (bestOffset <= 40.0) {
                                found.add(new SchoolEvent(schoolPlace, bestDistance));
                            }
                        }
                        HashSet seenIds = new HashSet();
                        ArrayList unique = new ArrayList();
                        int count = found.size();
                        int index = 0;
                        while (index < count) {
                            Object item = found.get(index);
                            index++;
                            // Keeps the first event per school id, in candidate order.
                            if (seenIds.add(((SchoolEvent) item).school.id)) {
                                unique.add(item);
                            }
                        }
                        matches = CollectionsKt.sortedWith(unique, new LengthComparator(23));
                    } else {
                        matches = emptyList;
                    }
                    // One entry per route, in the order of paths.
                    results.add(matches);
                }
                return results;
            }
        }
    }
}
