/*
 * Turns a map tap into at most one action, in priority order: a truck restriction, then a fuel
 * station, then an alternative route line. It clears search first, projects the tap to screen
 * coordinates and queries rendered features of named layers inside a square around that point.
 * Feature ids are matched against the activity's route events, restriction list and fuel station
 * list, and a match opens a dialog or selects a route. The return value tells the map whether the
 * tap was consumed.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;

import de.garlavia.app.MainActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.geojson.Feature;

public final class MapClickListener implements MapLibreMap.OnMapClickListener {
   public final MainActivity activity;
   public final MapLibreMap map;

   public MapClickListener(MainActivity activity, MapLibreMap map) {
      this.activity = activity;
      this.map = map;
   }

   @Override
   public final boolean onMapClick(LatLng p) {
      int tmp = MainActivity.startMode;
      Intrinsics.checkNotNullParameter(p, "p");
      MainActivity activity = this.activity;
      // Every tap closes the results and leaves search mode before any hit testing, even when
      // nothing on the map is hit.
      activity.hideResults();
      activity.exitSearchMode();
      MapLibreMap map = this.map;
      PointF screenPoint = map.getProjection().toScreenLocation(p);
      Intrinsics.checkNotNullExpressionValue(screenPoint, "toScreenLocation(...)");
      float radius = 24;
      // The hit box is 48 pixels per side. For example, a tap at (100, 200) queries from (76, 176)
      // to (124, 224).
      RectF bbox = new RectF(screenPoint.x - radius, screenPoint.y - radius, screenPoint.x + radius, screenPoint.y + radius);
      // Only the first feature found in this layer is used, and its string "id" property links it
      // to the activity's data.
      List<Feature> list = map.queryRenderedFeatures(bbox, "lkw-restr");
      Intrinsics.checkNotNullExpressionValue(list, "queryRenderedFeatures(...)");
      Feature firstFeature = (Feature) CollectionsKt.firstOrNull(list);
      String restrictionId;
      if (firstFeature != null) {
         restrictionId = firstFeature.getStringProperty("id");
      } else {
         restrictionId = null;
      }

      // A tapped restriction is looked up among the route's events first, then among all restrictions
      RoadRestriction matchedRestriction;
      if (restrictionId != null) {
         Iterator iterator = activity.currentRestrictions.iterator();
         Object element;
         while (true) {
            if (!iterator.hasNext()) {
               element = null;
               break;
            }

            element = iterator.next();
            if (Intrinsics.areEqual(((RouteEvent) element).restriction.id, restrictionId)) {
               break;
            }
         }

         RouteEvent routeIssue = (RouteEvent) element;
         if (routeIssue != null) {
            matchedRestriction = routeIssue.restriction;
         } else {
            Iterator restrIterator2 = activity.restrictions.iterator();
            Object fallbackRestriction;
            while (true) {
               if (!restrIterator2.hasNext()) {
                  fallbackRestriction = null;
                  break;
               }

               fallbackRestriction = restrIterator2.next();
               if (Intrinsics.areEqual(((RoadRestriction) fallbackRestriction).id, restrictionId)) {
                  break;
               }
            }

            matchedRestriction = (RoadRestriction) fallbackRestriction;
         }
      } else {
         matchedRestriction = null;
      }

      String stationId;
      // Fuel layers are queried only when stations are loaded and no restriction matched, so a
      // restriction under the tap wins over a station.
      if (!activity.fuelStations.isEmpty() && matchedRestriction == null) {
         List<Feature> itemList = map.queryRenderedFeatures(bbox, "lkw-fuel", "lkw-fuel-label");
         Intrinsics.checkNotNullExpressionValue(itemList, "queryRenderedFeatures(...)");
         Feature firstItem = (Feature) CollectionsKt.firstOrNull(itemList);
         if (firstItem != null) {
            stationId = firstItem.getStringProperty("id");
         } else {
            stationId = null;
         }
      } else {
         stationId = null;
      }

      FuelStation matchedItem;
      // A station id with no matching entry in the list leaves matchedItem null, so the tap falls
      // through to the route check.
      if (stationId != null) {
         Iterator stationIterator = activity.fuelStations.iterator();
         Object element;
         while (true) {
            if (!stationIterator.hasNext()) {
               element = null;
               break;
            }

            element = stationIterator.next();
            if (Intrinsics.areEqual(((FuelStation) element).id, stationId)) {
               break;
            }
         }

         matchedItem = (FuelStation) element;
      } else {
         matchedItem = null;
      }

      if (matchedRestriction != null) {
         RoadRestriction restriction = matchedRestriction;
         // The route events are searched again so the dialog gets the event for this restriction,
         // or null when the restriction came only from the general list.
         Iterator issueIterator = activity.currentRestrictions.iterator();

         RouteEvent matchingIssue;
         while (true) {
            if (!issueIterator.hasNext()) {
               matchingIssue = null;
               break;
            }

            Object element = issueIterator.next();
            if (Intrinsics.areEqual(((RouteEvent) element).restriction.id, restriction.id)) {
               matchingIssue = (RouteEvent) element;
               break;
            }
         }

         activity.showIncidentDialog(restriction, matchingIssue);
         return true;
      } else {
         if (matchedItem != null) {
            FuelStation station = matchedItem;
            // The dialog shows this station's price for the fuel type currently chosen in the
            // activity.
            activity.showFuelPriceDialog(activity.priceFor(station, activity.getFuelType()));
            return true;
         } else {
            Integer idx = null;
            // Route lines carry a numeric "idx" property, and a feature without it leaves idx
            // null.
            List<Feature> altFeatures = map.queryRenderedFeatures(bbox, "lkw-alt");
            Intrinsics.checkNotNullExpressionValue(altFeatures, "queryRenderedFeatures(...)");
            Feature altFeature = (Feature) CollectionsKt.firstOrNull(altFeatures);
            if (altFeature != null) {
               Number idxNumber = altFeature.getNumberProperty("idx");
               if (idxNumber != null) {
                  idx = idxNumber.intValue();
               }
            }

            // A route is selected only while not navigating. Otherwise, as when nothing was hit,
            // false reports the tap as unhandled.
            if (idx != null && !activity.navigating) {
               activity.selectRoute(idx, false, true);
               return true;
            } else {
               return false;
            }
         }
      }
   }
}
