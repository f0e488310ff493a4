/*
 * Holds the overlay state of a MapLibre map (own position and bearing, destination, via point,
 * routes with a selected index, cameras, fuel stations, road restrictions and warnings) and turns
 * each part into GeoJSON features written into style sources whose ids start with "lkw-". The set
 * methods store a value and then call the matching update method, which reads the fields, builds
 * features and replaces the source content. Every update method returns at once while style is
 * null, and the source-based ones skip the write when their source is missing. State stored
 * earlier therefore reaches the map only when an update runs after the style and its sources
 * exist.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.garlavia.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

public final class MapLayers {

    /**
     * Target style; nothing shown here assigns it, and while it is null every update method does
     * nothing, so the other fields act as a buffer until it is set.
     */
    public Style style;
    public final MainActivity activity;

    /**
     * A null destination or via makes the matching update publish an empty collection, which
     * removes that marker from the map.
     */
    public GeoPoint destination, via;
    /**
     * Holds Route objects; selectedIndex is clamped by setRoute, but updateRoutes reads it through
     * getOrNull, so an index outside the list simply leaves no selected route.
     */
    public List routes = CollectionsKt.emptyList();
    public int selectedIndex = 0;
    /**
     * Typed Object but iterated by updateCameras as CameraSpot items; camerasVisible false
     * publishes an empty source while keeping the list.
     */
    public Object cameras = CollectionsKt.emptyList();
    public boolean camerasVisible = true;

    /**
     * Iterated by updateFuelStations as FuelStation2 items.
     */
    public Object fuelStations = CollectionsKt.emptyList();

    /**
     * Iterated by updateRestrictions as Pair items holding a RoadRestriction first and an
     * AlertLevel second.
     */
    public Object restrictions = CollectionsKt.emptyList();

    /**
     * Iterated by updateWarnings as WarnMarker items.
     */
    public Object warnings = CollectionsKt.emptyList();

    /**
     * position and bearing feed the own-location feature; arrowMode picks its icon and turns off
     * route time labels, and view3d drives fill-extrusion visibility.
     */
    public GeoPoint position;
    public float bearing;
    public boolean arrowMode;
    public boolean view3d;

    /**
     * Restriction icon bitmaps keyed by the same string used as the style image id, so a key
     * reaches style.addImage only the first time it is seen.
     */
    public final LinkedHashMap iconCache;

    public MapLayers(MainActivity activity) {
        this.activity = activity;
        this.iconCache = new LinkedHashMap();
    }

    /**
     * Writes one point feature with a bearing property into lkw-me-src; unlike destination and
     * via, a null position leaves the previous point in the source instead of clearing it.
     */
    public final void updateMe() {
        Style style = this.style;
        if (style == null) {
            return;
        }
        GeoPoint p = this.position;
        if (p != null) {
            Feature me_geojson = Feature.fromGeometry(Point.fromLngLat(p.lon, p.lat));
            me_geojson.addNumberProperty("bearing", this.bearing);
            GeoJsonSource me_src = (GeoJsonSource) style.getSourceAs("lkw-me-src");

            if (me_src != null) {
                me_src.setGeoJson(me_geojson);
            }
        }
    }

    /**
     * Replaces lkw-dest-src with one point for the destination, or with an empty collection when
     * it is null, so the marker is cleared by setting null.
     */
    public final void updateDestination() {
        List features;
        Style style = this.style;
        if (style == null) {
            return;
        }
        GeoPoint geoPoint = this.destination;
        GeoJsonSource dest_src = (GeoJsonSource) style.getSourceAs("lkw-dest-src");
        if (dest_src == null) {
            return;
        }
        if (geoPoint != null) {
            Feature feature = Feature.fromGeometry(Point.fromLngLat(geoPoint.lon, geoPoint.lat));
            features = CollectionsKt.listOf(feature);
        } else {
            features = CollectionsKt.emptyList();
        }
        dest_src.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    /**
     * Same scheme as updateDestination, applied to the via point and lkw-via-src.
     */
    public final void updateVia() {
        List features;
        Style style = this.style;
        if (style == null) {
            return;
        }
        GeoPoint geoPoint = this.via;
        GeoJsonSource via_src = (GeoJsonSource) style.getSourceAs("lkw-via-src");
        if (via_src == null) {
            return;
        }
        if (geoPoint != null) {
            Feature feature = Feature.fromGeometry(Point.fromLngLat(geoPoint.lon, geoPoint.lat));
            features = CollectionsKt.listOf(feature);
        } else {
            features = CollectionsKt.emptyList();
        }
        via_src.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    /**
     * Rebuilds four sources from routes and selectedIndex in order: alternative lines, the
     * selected base line, traffic segments on the selected route, then time labels. Each source is
     * written even when its list is empty, which clears what a previous route set left behind.
     */
    public final void updateRoutes() {
        Style style = this.style;
        if (style == null) {
            return;
        }

        // Phase 1: Calculate route lines for alternative routes
        ArrayList alt_features = new ArrayList();
        // Manual index counter; the negative check can only fire after the int counter wraps past
        // its maximum.
        int i = 0;
        for (Object o : this.routes) {
            int index = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Route route = (Route) o;
            Feature feature = null;
            // Only routes other than the selected one become alternatives, each tagged with idx,
            // its position in routes.
            if (i != this.selectedIndex) {
                Feature f = Feature.fromGeometry(toLineString(route.points));
                f.addNumberProperty("idx", i);
                feature = f;
            }
            if (feature != null) {
                alt_features.add(feature);
            }
            i = index;
        }

        GeoJsonSource alt_src = (GeoJsonSource) style.getSourceAs("lkw-alt-src");
        if (alt_src != null) {
            alt_src.setGeoJson(FeatureCollection.fromFeatures(alt_features));
        }

        // Phase 2: Calculate main selected route and traffic segments
        Route selectedRoute = (Route) CollectionsKt.getOrNull(this.routes, this.selectedIndex);

        // selectedRoute is null when routes is empty or selectedIndex lies outside it; then the
        // base line, traffic and labels all end up empty.
        GeoJsonSource route_base_src = (GeoJsonSource) style.getSourceAs("lkw-route-src");
        List emptyList = CollectionsKt.emptyList();
        List baseRouteFeatures = emptyList;

        if (route_base_src != null) {
            if (selectedRoute != null) {
                List points = selectedRoute.points;
                // A route with fewer than two points cannot form a line, so the base source is
                // cleared instead.
                if (points.size() > 1) {
                    Feature feature = Feature.fromGeometry(toLineString(points));
                    baseRouteFeatures = CollectionsKt.listOf(feature);
                }
            }
            route_base_src.setGeoJson(FeatureCollection.fromFeatures(baseRouteFeatures));
        }

        List trafficFeatures = emptyList;
        if (selectedRoute != null) {
            List points = selectedRoute.points;
            Iterable<TrafficEvent> traffic = selectedRoute.traffic;
            // A null traffic list leaves the traffic source empty.
            if (traffic != null) {
                ArrayList alt_src_traffic_features = new ArrayList();
                for (TrafficEvent event : traffic) {
                    Feature trafficFeature = null;
                    if (points.size() >= 2) {
                        // Event indexes are clamped into the point list: with 10 points,
                        // startIndex -3 becomes 0 and endIndex 50 becomes 9, giving subList(0,
                        // 10), the whole route.
                        int fromIdx = RangesKt.coerceIn(event.startIndex, 0, points.size() - 1);
                        int toIdx = RangesKt.coerceIn(event.endIndex, 0, points.size() - 1);
                        // At least two points are required, so events whose clamped end is not
                        // past their start, such as equal or reversed indexes, add no segment.
                        if (toIdx - fromIdx >= 1) {
                            List segmentPoints = points.subList(fromIdx, toIdx + 1);
                            Feature f = Feature.fromGeometry(toLineString(segmentPoints));

                            // A closure, by flag or by type, wins over every other rule; next the
                            // named types pick the color, and only other or null types fall back
                            // to severity, with 1, 2 and 3 or more each mapped and 0 or negative
                            // sharing the severity 2 color. Intrinsics.areEqual compares null
                            // types without throwing.
                            boolean isClosed = event.closed || Intrinsics.areEqual(event.type, "ROAD_CLOSURE");
                            String color;
                            if (isClosed) {
                                color = "#212121";
                            } else if (Intrinsics.areEqual(event.type, "ROAD_WORK")) {
                                color = "#F57C00";
                            } else if (Intrinsics.areEqual(event.type, "ACCIDENT")) {
                                color = "#B71C1C";
                            } else if (Intrinsics.areEqual(event.type, "HAZARD")) {
                                color = "#F9A825";
                            } else if (event.severity == 1) {
                                color = "#F9A825";
                            } else if (event.severity == 2) {
                                color = "#EF6C00";
                            } else if (event.severity >= 3) {
                                color = "#C62828";
                            } else {
                                color = "#EF6C00";
                            }
                            // Stored as a feature property, so one source carries segments of
                            // every color.
                            f.addStringProperty("color", color);
                            trafficFeature = f;
                        }
                    }
                    if (trafficFeature != null) {
                        alt_src_traffic_features.add(trafficFeature);
                    }
                }
                trafficFeatures = alt_src_traffic_features;
            }
        }

        GeoJsonSource route_traffic_src = (GeoJsonSource) style.getSourceAs("lkw-traffic-src");
        if (route_traffic_src != null) {
            route_traffic_src.setGeoJson(FeatureCollection.fromFeatures(trafficFeatures));
        }

        // Phase 3: Calculate time labels
        List labelFeatures = emptyList;
        // Time labels need a base to compare against: they appear only outside arrow mode, with at
        // least two routes and a valid selected route.
        boolean showTimeLabels = !this.arrowMode && this.routes.size() >= 2 && selectedRoute != null;

        if (showTimeLabels) {
            ArrayList labels = new ArrayList();
            int j = 0;
            for (Object o : this.routes) {
                int index = j + 1;
                if (j < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Route route = (Route) o;
                List points = route.points;
                double secs = route.duration;

                Feature labelFeature = null;
                if (points.size() >= 2) {
                    // Selected and alternative labels sit at different fractions of their point
                    // lists: with 50 points the selected label uses point 20 and an alternative
                    // uses (int) 27.5 = 27; the clamp keeps the index below the size.
                    double frac = j == this.selectedIndex ? 0.4 : 0.55;
                    int index3 = RangesKt.coerceIn((int) (((double) points.size()) * frac), 0, points.size() - 1);
                    GeoPoint pt = (GeoPoint) points.get(index3);

                    String text;
                    if (j == this.selectedIndex) {
                        // Whole minutes by truncation: 1800 s gives "30 min", while 3725 s gives
                        // 62 min, shown as "1 h 02 min" with the minutes padded to two digits.
                        int totalMin = (int) (secs / 60.0);
                        if (totalMin < 60) {
                            text = Strings.format("{0} min", Integer.valueOf(totalMin));
                        } else {
                            int hours = totalMin / 60;
                            String minStr = String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(totalMin % 60)}, 1));
                            text = Strings.format("{0} h {1} min", Integer.valueOf(hours), minStr);
                        }
                    } else {
                        // Alternatives show their difference to the selected route, truncated
                        // toward zero: 4000 s against 3725 s is 275 s, "+4 min"; 3625 s is -100 s,
                        // -1 min, shown with a minus sign as "−1 min"; any difference under 60 s
                        // either way shows "+0 min".
                        double diffSecs = secs - selectedRoute.duration;
                        int diffMin = (int) (diffSecs / 60.0);

                        if (diffMin >= 0) {
                            text = "+" + Strings.format("{0} min", diffMin);
                        } else {
                            text = "\u2212" + Strings.format("{0} min", -diffMin);
                        }
                    }

                    labelFeature = Feature.fromGeometry(Point.fromLngLat(pt.lon, pt.lat));
                    labelFeature.addStringProperty("label", text);
                    // Apart from the text, the halo property is the only thing that marks which
                    // label belongs to the selected route.
                    labelFeature.addStringProperty("halo", j == this.selectedIndex ? "#2F7BF5" : "#5B6878");
                }

                if (labelFeature != null) {
                    labels.add(labelFeature);
                }
                j = index;
            }
            labelFeatures = labels;
        }

        GeoJsonSource label_src = (GeoJsonSource) style.getSourceAs("lkw-route-labels-src");
        if (label_src != null) {
            label_src.setGeoJson(FeatureCollection.fromFeatures(labelFeatures));
        }
    }

    /**
     * Clamps index into the list: for 3 routes, 5 becomes 2 and -1 becomes 0; for an empty list
     * the upper bound is 0, so index 0 is kept and updateRoutes finds no selected route.
     */
    public final void setRoute(List list, int index) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.routes = list;
        int size = list.size();
        int max = Math.max(0, size - 1);
        this.selectedIndex = RangesKt.coerceIn(index, 0, max);
        updateRoutes();
    }

    /**
     * Stores position and bearing on every call, but only a change of arrow mode swaps the lkw-me
     * icon and reruns updateRoutes, because the time labels depend on arrowMode; updateMe runs
     * last so the new values are drawn.
     */
    public final void setPosition(GeoPoint newPosition, float newBearing, boolean arrow) {
        Layer me;
        Intrinsics.checkNotNullParameter(newPosition, "p");

        this.position = newPosition;
        this.bearing = newBearing;

        if (arrow != this.arrowMode) {
            this.arrowMode = arrow;
            Style style = this.style;
            // The icon is changed only when the style and the lkw-me layer exist; arrowMode is
            // updated either way.
            if (style != null && (me = style.getLayer("lkw-me")) != null) {
                String imageId = arrow ? "lkw-arrow" : "lkw-dot";
                me.setProperties(PropertyFactory.iconImage(imageId));
            }
            updateRoutes();
        }
        updateMe();
    }

    public final void setDestination(GeoPoint dest) {
        this.destination = dest;
        updateDestination();
    }

    /**
     * Replaces the camera list and the visibility flag together, then republishes the camera
     * source.
     */
    public final void setCameras(ArrayList cameraList, boolean visible) {
        this.cameras = cameraList;
        this.camerasVisible = visible;
        updateCameras();
    }

    public final void updateCameras() {
        Style style = this.style;
        if (style != null) {
            List features;
            if (!this.camerasVisible) {
                features = CollectionsKt.emptyList();
            } else {
                Object list = this.cameras;
                ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));
                for (Object cameraObj : (Iterable) list) {
                    CameraSpot camera = (CameraSpot) cameraObj;
                    GeoPoint pos = camera.location;
                    boolean mobile = camera.mobile;

                    Feature f = Feature.fromGeometry(Point.fromLngLat(pos.lon, pos.lat));
                    // Excluded cameras get a smaller radius and an empty label, so they show as
                    // plain dots.
                    if (camera.isExcluded) {
                        f.addStringProperty("color", "#90A4AE");
                        f.addNumberProperty("radius", 6.0f);
                        f.addStringProperty("label", "");
                    } else {
                        f.addStringProperty("color", mobile ? "#7B1FA2" : "#D32F2F");
                        f.addNumberProperty("radius", 9.0f);
                        Integer val = camera.speed;
                        // The label is the speed when known; without one, mobile cameras get
                        // "mobil" and fixed cameras no text.
                        String lbl = (val != null) ? String.valueOf(val.intValue()) : (mobile ? Strings.format("mobil") : "");
                        f.addStringProperty("label", lbl);
                    }
                    result.add(f);
                }
                features = result;
            }
            GeoJsonSource cam_src = (GeoJsonSource) style.getSourceAs("lkw-cam-src");
            if (cam_src != null) {
                cam_src.setGeoJson(FeatureCollection.fromFeatures(features));
            }
        }
    }

    /**
     * Draws a round marker: a filled disc, a colored ring inset inside it, and centered text. Size
     * is 30 dp in pixels with a floor of 18: density 0.5 gives 15, raised to 18; density 3 gives
     * 90.
     */
    public final Bitmap createMarkerBitmap(int color, String text) {
        float density = this.activity.getResources().getDisplayMetrics().density;
        int size = (int) (30 * density);
        if (size < 18) {
            size = 18;
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(bitmap);
        float cx = (float) size / 2.0f;
        float radius = cx - 1;

        Paint paint = new Paint(1);
        paint.setColor(-1);
        canvas.drawCircle(cx, cx, radius, paint);

        Paint paint2 = new Paint(1);
        paint2.setColor(color);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth((float) size * 0.14f);
        // For size 90 the disc radius is 44 and the ring is centered at radius 36.8 with stroke
        // 12.6, so it spans about 30.5 to 43.1 and stays inside the disc.
        canvas.drawCircle(cx, cx, radius - ((float) size * 0.08f), paint2);

        Paint textPaint = new Paint(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize((float) size * 0.5f);
        textPaint.setColor(-15658735);

        float ascent = textPaint.ascent();
        float descent = textPaint.descent();
        // ascent is negative and descent positive, so subtracting their mean from the center puts
        // the text's vertical middle on the center; ascent -40 and descent 10 give baseline cx +
        // 15.
        float baseline = cx - ((ascent + descent) / 2.0f);

        canvas.drawText(text, cx, baseline, textPaint);
        return bitmap;
    }

    public final void updateFuelStations() {
        Style style = this.style;
        if (style != null) {
            Object list = this.fuelStations;
            ArrayList features = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));

            for (Object stationObj : (Iterable) list) {
                FuelStation2 station = (FuelStation2) stationObj;
                GeoPoint pos = station.position;
                boolean nearby = station.nearby;
                boolean open = station.open;

                Feature f = Feature.fromGeometry(Point.fromLngLat(pos.lon, pos.lat));
                f.addStringProperty("id", station.id);
                f.addStringProperty("label", station.label);
                // Open wins over nearby: an open station gets the open colors and rank 0 even when
                // nearby, a nearby closed one gets rank 1, and all others rank 2.
                f.addStringProperty("color", open ? "#2E9E4F" : (nearby ? "#1E88E5" : "#78909C"));
                f.addStringProperty("tcolor", open ? "#1B7F3B" : "#102030");

                int rank = open ? 0 : (nearby ? 1 : 2);
                f.addNumberProperty("rank", rank);
                features.add(f);
            }

            GeoJsonSource fuel_src = (GeoJsonSource) style.getSourceAs("lkw-fuel-src");
            if (fuel_src != null) {
                fuel_src.setGeoJson(FeatureCollection.fromFeatures(features));
            }
        }
    }

    public final void updateWarnings() {
        Style style = this.style;
        if (style != null) {
            Object list = this.warnings;
            ArrayList features = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));

            for (Object markerObj : (Iterable) list) {
                WarnMarker marker = (WarnMarker) markerObj;

                // Any warnType other than the three listed falls back to the hazard icon.
                String icon = switch (marker.warnType) {
                    case "school" -> "lkw-warn-school";
                    case "kindergarten" -> "lkw-warn-kiga";
                    case "accident" -> "lkw-warn-accident";
                    default -> "lkw-warn-hazard";
                };

                GeoPoint pos = marker.position;
                Feature f = Feature.fromGeometry(Point.fromLngLat(pos.lon, pos.lat));
                f.addStringProperty("icon", icon);
                features.add(f);
            }

            GeoJsonSource warn_src = (GeoJsonSource) style.getSourceAs("lkw-warn-src");
            if (warn_src != null) {
                warn_src.setGeoJson(FeatureCollection.fromFeatures(features));
            }
        }
    }

    public final void updateRestrictions() {
        Style style = this.style;
        if (style != null) {
            Object list = this.restrictions;
            ArrayList features = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));

            for (Object pairObj : (Iterable) list) {
                Pair pair = (Pair) pairObj;
                // The icon key joins the restriction kind, its label from OverpassRestrictions and
                // the alert level, so the same kind with another label or level gets its own
                // bitmap.
                RoadRestriction restr = (RoadRestriction) pair.getFirst();
                AlertLevel level = (AlertLevel) pair.getSecond();

                String key = new StringBuilder(
                        "restr-").append(restr.kind.name()).append("-").append(
                        OverpassRestrictions.INSTANCE.labelFor(restr)).append("-"
                ).append(level.name()).toString();

                // Each icon variant is rendered once and registered with the style
                if (!iconCache.containsKey(key)) {
                    Bitmap bitmap = OverpassRestrictions.INSTANCE.createMarker(this.activity, restr, level, 34);
                    iconCache.put(key, bitmap);
                    style.addImage(key, bitmap);
                }

                GeoPoint pos = restr.location;
                Feature f = Feature.fromGeometry(Point.fromLngLat(pos.lon, pos.lat));
                f.addStringProperty("id", restr.id);
                f.addStringProperty("icon", key);

                // rank falls as the AlertLevel ordinal rises: ordinal 0 gives 2, ordinal 2 gives
                // 0.
                int rank = 2 - level.ordinal();
                f.addNumberProperty("rank", rank);
                features.add(f);
            }

            GeoJsonSource restr_src = (GeoJsonSource) style.getSourceAs("lkw-restr-src");
            if (restr_src != null) {
                restr_src.setGeoJson(FeatureCollection.fromFeatures(features));
            }
        }
    }

    /**
     * Converts GeoPoints into a LineString in the longitude-first order that GeoJSON points use;
     * it accepts a list of any size, and updateRoutes checks for two points before building the
     * base and traffic lines.
     */
    public static final LineString toLineString(List list) {
        ArrayList coords = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object o : list) {
            GeoPoint p = (GeoPoint) o;
            coords.add(Point.fromLngLat(p.lon, p.lat));
        }
        LineString o = LineString.fromLngLats(coords);
        Intrinsics.checkNotNullExpressionValue(o, "fromLngLats(...)");
        return o;
    }

    public final void updateFillExtrusionVisibility() {
        Style style = this.style;
        if (style == null) {
            return;
        }
        // Covers all layers of the style, whatever added them, not only the lkw layers.
        Iterable layers = style.getLayers();
        Intrinsics.checkNotNullExpressionValue(layers, "getLayers(...)");

        ArrayList fillExtrusionLayers = new ArrayList();
        for (Object layer : layers) {
            if (layer instanceof FillExtrusionLayer) {
                fillExtrusionLayers.add(layer);
            }
        }

        // The visibility of 3D extrusions follows view3d.
        for (Object layer : fillExtrusionLayers) {
            ((FillExtrusionLayer) layer).setProperties(
                    PropertyFactory.visibility(this.view3d ? "visible" : "none")
            );
        }
    }

    /**
     * Zoom-dependent radius: exponential interpolation with base 1.5 between stops at zoom 8, 13,
     * 16 and 19, each value scaled by multiplier; with multiplier 1 the radius is 4 at zoom 8 and
     * 34 at zoom 19, held at those end values outside that range.
     */
    public static final Expression radiusExpression(float multiplier) {
        Expression expr = Expression.interpolate(
                Expression.exponential(Float.valueOf(1.5f)),
                Expression.zoom(),
                Expression.stop(Integer.valueOf(8), Float.valueOf(4.0f * multiplier)),
                Expression.stop(Integer.valueOf(13), Float.valueOf(8.0f * multiplier)),
                Expression.stop(Integer.valueOf(16), Float.valueOf(15.0f * multiplier)),
                Expression.stop(Integer.valueOf(19), Float.valueOf(34.0f * multiplier))
        );
        Intrinsics.checkNotNullExpressionValue(expr, "interpolate(...)");
        return expr;
    }

    // Base map layer definitions as JSON strings
    public static final List BASE_MAP_LAYERS = ArraysKt.asList(
            new String[]{
                    "{\"id\":\"fb-bg\",\"type\":\"background\",\"minzoom\":15,\"paint\":{\"background-color\":\"#EEEBE4\"}}",

                    "{\"id\":\"fb-landcover\",\"type\":\"fill\",\"source\":\"openmaptiles\",\"source-layer\":\"landcover\",\"minzoom\":15,\n               \"paint\":{\"fill-color\":[\"match\",[\"get\",\"class\"],\"wood\",\"#C9DDB8\",\"forest\",\"#C9DDB8\",\"grass\",\"#D8E8C4\",\"farmland\",\"#E8EDD0\",\"#DDE6CC\"]}}",

                    "{\"id\":\"fb-landuse\",\"type\":\"fill\",\"source\":\"openmaptiles\",\"source-layer\":\"landuse\",\"minzoom\":15,\n               \"paint\":{\"fill-color\":[\"match\",[\"get\",\"class\"],\"industrial\",\"#E3DDE6\",\"commercial\",\"#EADDDD\",\"residential\",\"#E8E4DC\",\"#E6E2D8\"]}}",

                    "{\"id\":\"fb-park\",\"type\":\"fill\",\"source\":\"openmaptiles\",\"source-layer\":\"park\",\"minzoom\":15,\"paint\":{\"fill-color\":\"#D4E6C3\"}}",

                    "{\"id\":\"fb-water\",\"type\":\"fill\",\"source\":\"openmaptiles\",\"source-layer\":\"water\",\"minzoom\":15,\"paint\":{\"fill-color\":\"#A9CDE8\"}}",

                    "{\"id\":\"fb-building\",\"type\":\"fill\",\"source\":\"openmaptiles\",\"source-layer\":\"building\",\"minzoom\":15,\n               \"paint\":{\"fill-color\":\"#D6CFC4\",\"fill-outline-color\":\"#BDB4A7\"}}",

                    "{\"id\":\"fb-road-case\",\"type\":\"line\",\"source\":\"openmaptiles\",\"source-layer\":\"transportation\",\"minzoom\":15,\n               \"filter\":[\"in\",\"class\",\"motorway\",\"trunk\",\"primary\",\"secondary\",\"tertiary\",\"minor\",\"service\"],\n               \"layout\":{\"line-cap\":\"round\",\"line-join\":\"round\"},\n               \"paint\":{\"line-color\":\"#9A9A9A\",\"line-width\":[\"interpolate\",[\"linear\"],[\"zoom\"],15,4,18,16]}}",

                    "{\"id\":\"fb-road\",\"type\":\"line\",\"source\":\"openmaptiles\",\"source-layer\":\"transportation\",\"minzoom\":15,\n               \"filter\":[\"in\",\"class\",\"motorway\",\"trunk\",\"primary\",\"secondary\",\"tertiary\",\"minor\",\"service\"],\n               \"layout\":{\"line-cap\":\"round\",\"line-join\":\"round\"},\n               \"paint\":{\"line-color\":[\"match\",[\"get\",\"class\"],\"motorway\",\"#F2B36B\",\"trunk\",\"#F6CF7A\",\"primary\",\"#FBE29A\",\"#FFFFFF\"],\n                        \"line-width\":[\"interpolate\",[\"linear\"],[\"zoom\"],15,2.5,18,13]}}"
            }
    );
}
