/*
 * Runs one of two passes over a route snapshot, chosen by mode, using the road entries and driver
 * reports it was given. Mode 0 turns road entries that match the route, and reports near it, into
 * TrafficEvent spans over route point indices. It sorts those spans and returns a copy of the
 * route whose durations include their summed delays. Mode 1 returns (title, marker list) pairs
 * that place closure markers for the map. Both passes build a RoutePath from the route, ask the
 * client to match entries with findSlowSection, and skip reports that isCongested flags. create
 * copies every field and invoke runs the copy's invokeSuspend at once; the body has no suspension
 * point, so it finishes in that one call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class TrafficWarningSource extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Route state;
   /**
    * Holds RoadEntry items, the data behind road-sourced events and closure markers.
    */
   public final List routes;
   public final AutobahnRoadClient helper;
   /**
    * Holds TrafficReport items, read by both passes.
    */
   public final List reports;
   /**
    * 0 selects the event pass; any other value selects the marker pass.
    */
   public final int mode;

   public TrafficWarningSource(Route state, List routes, AutobahnRoadClient helper, List reports, Continuation completion, int mode) {
      super(2, completion);
      this.mode = mode;
      this.state = state;
      this.routes = routes;
      this.helper = helper;
      this.reports = reports;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Keeps this instance's pass: 0 stays 0 and every other mode becomes 1, which invokeSuspend
      // treats the same way as any non-zero value.
      switch (this.mode) {
         case 0:
            return new TrafficWarningSource(this.state, this.routes, this.helper, this.reports, completion, 0);
         default:
            return new TrafficWarningSource(this.state, this.routes, this.helper, this.reports, completion, 1);
      }
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      int mode = this.mode;
      CoroutineScope coroutineScope = (CoroutineScope) scope;
      Continuation continuation = (Continuation) completion;
      switch (mode) {
         case 0:
            // A fresh copy runs the body and its route or overlay list is returned directly.
            return ((TrafficWarningSource) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
         default:
            return ((TrafficWarningSource) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      int mode = this.mode;
      List reports = this.reports;
      List roads = this.routes;
      AutobahnRoadClient client = this.helper;
      switch (mode) {
         case 0: {
            // Rethrows if the result passed in carries a failure; a normal start passes Unit.
            ResultKt.throwOnFailure(result);
            Route route = this.state;
            List points = route.points;
            List routePoints = route.points;
            // A path needs at least two points; with fewer, the route is returned as given, with
            // no events added.
            if (points.size() >= 2) {
               RoutePath path = new RoutePath(route);
               ArrayList events = new ArrayList<>();
               for (RoadEntry entry : (List<RoadEntry>) roads) {
                  // Null means the entry does not lie on this route, so it adds no event.
                  Pair indices = client.findSlowSection(path, entry);
                  if (indices == null) {
                     continue;
                  }
                  Number start = (Number) indices.getFirst();
                  int startIndex = start.intValue();
                  // The end is pushed at least one past the start so the span covers a segment,
                  // then clamped to the last point. On a 50-point route, indices (10, 10) give
                  // 10..11 and (48, 60) give 48..49.
                  int end = Math.max(((Number) indices.getSecond()).intValue(), start.intValue() + 1);
                  int lastIndex = routePoints.size() - 1;
                  int endIndex = end > lastIndex ? lastIndex : end;
                  // Minutes to seconds: 7 minutes become 420.
                  int delaySeconds = entry.delayMinutes * 60;
                  int severity = entry.severity;
                  String eventType = entry.type;
                  Integer speedLimit = entry.speedLimit;
                  // Title and description are joined by a newline, dropping blank ones; if both
                  // are blank the text is empty. The limit of -1 means no truncation.
                  Iterable lines = CollectionsKt.listOf(new String[]{entry.title, entry.description});
                  ArrayList nonBlankLines = new ArrayList<>();
                  for (Object line : lines) {
                     if (!StringsKt.isBlank((String) line)) {
                        nonBlankLines.add(line);
                     }
                  }
                  String description = CollectionsKt.joinToString(nonBlankLines, "\n", "", "", -1, "...", null);
                  // Road events carry a fixed source name, the entry's own blocked flag and width
                  // limit, and are neither escalated nor learned.
                  events.add(new TrafficEvent(startIndex, endIndex, delaySeconds, severity, eventType, speedLimit, description, "Autobahn GmbH", entry.blocked, entry.widthLimitM, false, false));
               }
               for (TrafficReport report : (List<TrafficReport>) reports) {
                  String type = report.type;
                  String source = report.source;
                  boolean escalated = report.escalated;
                  String detail = report.detail;
                  // Reports of type "blitzer" never become events.
                  if (!Intrinsics.areEqual(type, "blitzer")) {
                     // Gives the nearest route index, the report's position along the route
                     // (distance) and how far it lies from the route (offset).
                     Proximity proximity = path.project(report.location);
                     double distance = proximity.distance;
                     int index = proximity.index;
                     double offset = proximity.offset;
                     // Only reports within 80 m of the route that no other event already covers
                     if (!(offset > 80.0) && !client.isCongested(report, routePoints, index)) {
                        String suffix = "";
                        WarningType warning;
                        // Each known type maps to fixed numbers and a translated label; any other
                        // type falls back to the same values as "gefahrenstelle". Only "unfall"
                        // and "stau" pass a nonzero second number (180 and 300).
                        switch (type) {
                           case "sperrung": {
                              String text;
                              // Verified closures append the report's detail after ": " when it is
                              // not blank; unverified ones are labelled by whether the source is
                              // "learned".
                              if (report.isVerified()) {
                                 String base = Strings.translate("Sperrung (Spedinavi)");
                                 if (!StringsKt.isBlank(detail)) {
                                    suffix = ": ".concat(detail);
                                 }
                                 text = base + suffix;
                              } else {
                                 text = Intrinsics.areEqual(source, "learned") ? Strings.translate("Sperrung (von Fahrern erkannt)")
                                       : Strings.translate("Sperrung (von Fahrern gemeldet)");
                              }
                              warning = new WarningType(4, 0, "ROAD_CLOSURE", text);
                              break;
                           }
                           case "unfall": {
                              String text = Strings.translate("Unfall (von Fahrern gemeldet)");
                              warning = new WarningType(2, 180, "ACCIDENT", text);
                              break;
                           }
                           case "stau": {
                              String text = Strings.translate("Stau (von Fahrern gemeldet)");
                              warning = new WarningType(2, 300, "JAM", text);
                              break;
                           }
                           case "glaette": {
                              String text = Strings.translate("Gl\u00e4tte (von Fahrern gemeldet)");
                              warning = new WarningType(1, 0, "HAZARD", text);
                              break;
                           }
                           case "baustelle": {
                              String text;
                              if (report.isVerified()) {
                                 String base = Strings.translate("Baustelle (Spedinavi)");
                                 if (!StringsKt.isBlank(detail)) {
                                    suffix = ": ".concat(detail);
                                 }
                                 text = base + suffix;
                              } else {
                                 text = Strings.translate("Baustelle (von Fahrern gemeldet)");
                              }
                              warning = new WarningType(1, 0, "ROAD_WORK", text);
                              break;
                           }
                           case "gefahrenstelle": {
                              String text = Strings.translate("Gefahrenstelle (von Fahrern gemeldet)");
                              warning = new WarningType(1, 0, "HAZARD", text);
                              break;
                           }
                           case "hindernis": {
                              String text = Strings.translate("Hindernis (von Fahrern gemeldet)");
                              warning = new WarningType(1, 0, "HAZARD", text);
                              break;
                           }
                           default: {
                              String text = Strings.translate("Gefahrenstelle (von Fahrern gemeldet)");
                              warning = new WarningType(1, 0, "HAZARD", text);
                              break;
                           }
                        }
                        // Age in whole minutes, truncated: a report 150000 ms old counts as 2
                        // minutes.
                        long minutesAgo = (System.currentTimeMillis() - report.timestamp) / 60000;
                        int severity = warning.severity;
                        // Escalation raises severity by one but never above 4, so a closure stays
                        // at 4.
                        if (escalated) {
                           severity++;
                           severity = Math.min(severity, 4);
                        }
                        int delay = warning.delaySeconds;
                        // Escalated delays grow by half using integer arithmetic, 180 to 270 and
                        // 300 to 450; a zero delay stays zero.
                        if (escalated && delay > 0) {
                           delay = delay * 3 / 2;
                        }
                        // The span runs from 200 m before to 300 m after the report along the
                        // route, starting no earlier than 0 m. The end is then kept at least one
                        // past the projected index and within the last point.
                        int startIndex = path.indexForDistance(Math.max(0.0, distance - 200));
                        int end = path.indexForDistance(distance + 300);
                        int minEnd = index + 1;
                        if (end < minEnd) {
                           end = minEnd;
                        }
                        int lastIndex = routePoints.size() - 1;
                        int endIndex = end > lastIndex ? lastIndex : end;
                        boolean verified = report.isVerified();
                        String label = warning.label;
                        if (!verified) {
                           // Unverified labels get their age filled into the translated template,
                           // with the label and the minutes as its two arguments.
                           label = Strings.translate("{0} vor {1} min", label, new Long(minutesAgo));
                        }
                        String sourceName = report.isVerified() ? "Trackora" : Strings.translate("Fahrer-Meldung");
                        // Marks the event as blocking only for closures within 40 m, tighter than
                        // the 80 m needed to be listed at all.
                        boolean closure = type.equals("sperrung") && offset <= 40.0;
                        boolean escalatedFlag = report.escalated;
                        boolean learned = Intrinsics.areEqual(source, "learned");
                        String code = warning.code;
                        // Reports have no speed or width limit, so both are null.
                        events.add(new TrafficEvent(startIndex, endIndex, delay, severity, code, null, label, sourceName, closure, null, escalatedFlag, learned));
                     }
                  }
               }
               LengthComparator comparator = new LengthComparator(25);
               // The sorted copy, not the insertion-ordered list, is what ends up on the route.
               List sorted = CollectionsKt.sortedWith(events, new ComparatorAdapter(4, comparator));
               Iterator iterator = sorted.iterator();
               // Summed as int seconds over every event, road and report alike.
               int totalDelay = 0;
               while (iterator.hasNext()) {
                  totalDelay += ((TrafficEvent) iterator.next()).delaySeconds;
               }
               double delaySum = totalDelay;
               double baseDuration = route.baseDuration;
               // A positive baseDuration wins over duration as the base. The new total is base
               // plus delays, so a base of 3600 s with events of 420 s and 270 s gives 4290 s; the
               // delay sum and base are passed alongside.
               double duration = !(baseDuration > 0.0) ? route.duration : baseDuration;
               route = Route.copy(route, sorted, duration + delaySum, delaySum, duration, null, null, null, 8075);
            }
            return route;
         }
         default: {
            ResultKt.throwOnFailure(result);
            Route route = this.state;
            List points = route.points;
            Object overlays;
            // Fewer than two points gives no overlays.
            if (points.size() < 2) {
               overlays = CollectionsKt.emptyList();
            } else {
               RoutePath path = new RoutePath(route);
               ArrayList found = new ArrayList<>();
               overlays = found;
               for (RoadEntry entry : (List<RoadEntry>) roads) {
                  ArrayList entryPoints = entry.points;
                  // Only closures produce markers.
                  if (entry.blocked) {
                     // A blocked entry still has to match the route before it gets markers.
                     Pair indices = client.findSlowSection(path, entry);
                     if (indices == null) {
                        continue;
                     }
                     Collection markers;
                     // Entries with their own polyline place markers along it. A single-point
                     // entry gets one marker at that point, turned by the route's bearing at the
                     // matched start index.
                     if (entryPoints.size() >= 2) {
                        // Cumulative distance along the entry's polyline
                        double[] distances = new double[entryPoints.size()];
                        int size = entryPoints.size();
                        for (int i = 1; i < size; i++) {
                           int previous = i - 1;
                           double sum = distances[previous];
                           int stable = GeoUtils.sentinel;
                           distances[i] = GeoUtils.distance((GeoPoint) entryPoints.get(previous), (GeoPoint) entryPoints.get(i)) + sum;
                        }
                        // Under 1 m of total length, one marker sits at the first point, facing
                        // from the first point to the last.
                        double length = distances[entryPoints.size() - 1];
                        if (length < 1.0) {
                           GeoPoint first = (GeoPoint) CollectionsKt.first(entryPoints);
                           int stable = GeoUtils.sentinel;
                           double bearing = GeoUtils.bearing((GeoPoint) CollectionsKt.first(entryPoints), (GeoPoint) CollectionsKt.last(entryPoints));
                           markers = CollectionsKt.listOf(new RouteOverlay(first, bearing));
                        } else {
                           Iterable fractions;
                           // An entry longer than 300 m gets two markers, at 40% and 60% of its
                           // length; otherwise it gets one at the middle. A 500 m entry puts them
                           // at 200 m and 300 m.
                           if (length > 300.0) {
                              fractions = CollectionsKt.listOf(new Double[]{0.4, 0.6});
                           } else {
                              fractions = CollectionsKt.listOf(0.5);
                           }
                           int capacity = CollectionsKt.collectionSizeOrDefault(fractions, 10);
                           ArrayList positioned = new ArrayList<>(capacity);
                           for (Number fraction : (Iterable<Number>) fractions) {
                              double target = fraction.doubleValue() * length;
                              int segment;
                              // Advances to the first segment whose end lies at or past the
                              // target, stopping at the last segment so that segment + 1 stays a
                              // valid index.
                              for (segment = 0; segment < entryPoints.size() - 2 && distances[segment + 1] < target; ++segment) {
                              }
                              int segmentEnd = segment + 1;
                              double endDistance = distances[segmentEnd];
                              double startDistance = distances[segment];
                              double segmentLength = endDistance - startDistance;
                              double t;
                              // A zero-length segment from repeated points uses t = 0 instead of
                              // dividing by zero; otherwise t is the clamped fraction inside the
                              // segment.
                              if (segmentLength <= 0.0) {
                                 t = 0.0;
                              } else {
                                 t = RangesKt.coerceIn((target - startDistance) / segmentLength, 0.0, 1.0);
                              }
                              GeoPoint from = (GeoPoint) entryPoints.get(segment);
                              GeoPoint to = (GeoPoint) entryPoints.get(segmentEnd);
                              double fromLat = from.lat;
                              // Straight interpolation in latitude and longitude: from 50.0 to
                              // 50.2 with t = 0.25 gives 50.05. The marker faces along its
                              // segment.
                              double lat = (to.lat - fromLat) * t + fromLat;
                              double fromLon = from.lon;
                              double lon = (to.lon - fromLon) * t + fromLon;
                              GeoPoint point = new GeoPoint(lat, lon);
                              double bearing = GeoUtils.bearing(from, to);
                              positioned.add(new RouteOverlay(point, bearing));
                           }
                           markers = positioned;
                        }
                     } else {
                        GeoPoint first = (GeoPoint) CollectionsKt.first(entryPoints);
                        double bearing = AutobahnRoadClient.Companion.bearingAt(points, ((Number) indices.getFirst()).intValue());
                        markers = CollectionsKt.listOf(new RouteOverlay(first, bearing));
                     }
                     if (!markers.isEmpty()) {
                        String title = entry.title;
                        // A blank title falls back to the road name.
                        if (StringsKt.isBlank(title)) {
                           title = entry.road;
                        }
                        found.add(new Pair(title, markers));
                     }
                  }
               }
               for (TrafficReport report : (List<TrafficReport>) reports) {
                  String type = report.type;
                  GeoPoint location = report.location;
                  // Only closure reports make markers, and only when they lie within 40 m of the
                  // route and isCongested does not flag them.
                  if (Intrinsics.areEqual(type, "sperrung")) {
                     Proximity proximity = path.project(location);
                     int index = proximity.index;
                     if (!(proximity.offset > 40.0) && !client.isCongested(report, points, index)) {
                        String label = report.isVerified() ? Strings.translate("Sperrung (Spedinavi)")
                              : Intrinsics.areEqual(report.source, "learned") ? Strings.translate("Sperrung (von Fahrern erkannt)")
                              : Strings.translate("Sperrung (von Fahrern gemeldet)");
                        // The marker stays at the report's own location but faces along the route
                        // at the projected index.
                        double bearing = AutobahnRoadClient.Companion.bearingAt(points, index);
                        List closureMarkers = CollectionsKt.listOf(new RouteOverlay(location, bearing));
                        found.add(new Pair(label, closureMarkers));
                     }
                  }
               }
            }
            return overlays;
         }
      }
   }
}
