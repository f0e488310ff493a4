/*
 * Coroutine body that fetches nearby places around a center point within a radius in kilometres
 * and returns them as a parsed list. Each constructor fixes the mode and the kind of source, and
 * create copies those fields into a fresh instance for each run. invoke builds that copy and runs
 * invokeSuspend straight away. invokeSuspend has no suspension point, so it returns the list
 * directly. Any exception from either branch reaches the caller unwrapped.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * One coroutine body for two sources. Mode 0 queries the CameraService server config, and mode 1
 * queries the ApiClient API. Both return a parsed place list.
 */
public final class NearbyPlacesFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set to 0 by the CameraService constructor and 1 by the ApiClient constructor; the switches
     * treat any value other than 0 like 1.
     */
    public final int mode;
    /**
     * Cast to CameraService or ApiClient according to mode, so mode and source must always match.
     */
    public final Object source;
    /**
     * Kilometres: the bounding-box branch divides it by about 111 km per degree, and the other
     * branch sends it as "km".
     */
    public final double radius;
    public final GeoPoint center;

    public NearbyPlacesFetcher(CameraService cameraService, double radius, GeoPoint center, Continuation continuation) {
        super(2, continuation);
        this.mode = 0;
        this.source = cameraService;
        this.radius = radius;
        this.center = center;
    }

    public NearbyPlacesFetcher(ApiClient dispatchService, GeoPoint center, double radius, Continuation continuation) {
        super(2, continuation);
        this.mode = 1;
        this.source = dispatchService;
        this.center = center;
        this.radius = radius;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Object owner = this.source;
        switch (this.mode) {
            case 0:
                return new NearbyPlacesFetcher((CameraService) owner, radius, center, continuation);
            default:
                return new NearbyPlacesFetcher((ApiClient) owner, center, radius, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (mode) {
            case 0:
                // Both branches are identical; the mode only matters inside invokeSuspend.
                return ((NearbyPlacesFetcher) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((NearbyPlacesFetcher) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            List list;

            int mode = this.mode;
            double radius = this.radius;
            GeoPoint center = this.center;
            Object owner;
            String str;
            PlaceParser places;

            switch (mode) {
                case 0:
                    // Rethrows if the coroutine was resumed with a failure result instead of
                    // starting normally.
                    ResultKt.throwOnFailure(obj);
                    owner = this.source;
                    Set dangerTypes = CameraService.Companion.getDANGER_TYPES();
                    Credentials settings = ((CameraService) owner).getServerConfig();
                    // Without a server config, no request is made and an empty list is returned.
                    if (settings == null) {
                        list = CollectionsKt.emptyList();
                    } else {
                        String url = settings.getUrl();
                        Object[] objArr = new Object[4];
                        // Bounding box around the center; one degree of latitude is about 111 km
                        double latDelta = radius / 111.0;
                        // Locale.US keeps '.' as the decimal separator in the formatted
                        // coordinates, whatever the device locale.
                        Locale locale = Locale.US;
                        // Longitude spans 1.6 times the latitude span. For radius 5 around 52.5,
                        // 13.4: latDelta ≈ 0.045045 and lonDelta ≈ 0.072072, which gives
                        // s=52.4550, w=13.3279, n=52.5450, e=13.4721.
                        double lonDelta = 1.6 * latDelta;
                        objArr[0] = Double.valueOf(center.lat - latDelta);
                        objArr[1] = Double.valueOf(center.lon - lonDelta);
                        objArr[2] = Double.valueOf(center.lat + latDelta);
                        objArr[3] = Double.valueOf(center.lon + lonDelta);
                        str = String.format(locale, "places=1&s=%.4f&w=%.4f&n=%.4f&e=%.4f", Arrays.copyOf(objArr, 4));
                        // Uses '&' if the configured URL already has a query string, otherwise
                        // starts one with '?'.
                        String separator = url.indexOf('?') >= 0 ? "&" : "?";

                        places = PlaceParser.INSTANCE;
                        // The URL is the base, the separator, the bounding-box query and then
                        // whatever tokenQuery returns for the settings, all joined as they are.
                        // The response body goes straight to the JSON parser.
                        list = places.parsePlacesJson(((CameraService) owner).httpGet(url + separator + str + ((CameraService) owner).tokenQuery(settings)));
                    }
                    break;
                default:
                    ResultKt.throwOnFailure(obj);
                    places = PlaceParser.INSTANCE;
                    owner = this.source;
                    str = "UTF-8";
                    // Only the plate is URL-encoded as UTF-8. Latitude, longitude and radius are
                    // joined with Java's default double formatting, and the request body is null.
                    list = places.parsePlacesJson(((ApiClient) owner).requestApi("GET", "places&plate=" + URLEncoder.encode(((ApiClient) owner).getPlate(), str) + "&lat=" + center.lat + "&lon=" + center.lon + "&km=" + radius, null));
                    break;
            }

            return list;
        } catch (Throwable thrown) {
            // One catch covers both branches, so callers see the original exception type, such as
            // UnsupportedEncodingException, rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from URLEncoder) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passes through as it is. The
        // method never returns normally, and its return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
