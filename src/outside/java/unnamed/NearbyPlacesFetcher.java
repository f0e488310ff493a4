package unnamed;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One coroutine body for two sources. Mode 0 queries the CameraService server config, and mode 1
 * queries the DispatchService API. Both return a parsed place list.
 */
public final class NearbyPlacesFetcher extends SuspendLambda implements SuspendFunction2 {
    public final int mode;
    public final Object source;
    public final double radius;
    public final GeoPoint center;

    public NearbyPlacesFetcher(CameraService cameraService, double radius, GeoPoint center, Continuation continuation) {
        super(2, continuation);
        this.mode = 0;
        this.source = cameraService;
        this.radius = radius;
        this.center = center;
    }

    /**
     * Parameter order differs from the other constructor; create() must pass arguments in the
     * matching order.
     */
    public NearbyPlacesFetcher(DispatchService dispatchService, GeoPoint center, double radius, Continuation continuation) {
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
                return new NearbyPlacesFetcher((DispatchService) owner, center, radius, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (mode) {
            case 0:
                // Both branches are identical; each run uses a fresh instance from create().
                return ((NearbyPlacesFetcher) create(coroutineScope, continuation)).invokeSuspend(Unit.a);
            default:
                return ((NearbyPlacesFetcher) create(coroutineScope, continuation)).invokeSuspend(Unit.a);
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

            switch (mode) {
                case 0:
                    ResultKt.b(obj);
                    owner = this.source;
                    Set dangerTypes = CameraService.DANGER_TYPES;
                    DetourSettings settings = ((CameraService) owner).getServerConfig();
                    // Without a server config no request is made, and the result is an empty list.
                    if (settings == null) {
                        list = EmptyList.J;
                    } else {
                        String url = settings.url;
                        Object[] objArr = new Object[4];
                        // Bounding box around the center; one degree of latitude is about 111 km
                        double latDelta = radius / 111.0;
                        Locale locale = Locale.US;
                        // The longitude span is 1.6 times the latitude span. A radius of 11.1
                        // gives latDelta 0.1 and lonDelta 0.16.
                        double lonDelta = 1.6 * latDelta;
                        objArr[0] = Double.valueOf(center.latitude - latDelta);
                        objArr[1] = Double.valueOf(center.longitude - lonDelta);
                        objArr[2] = Double.valueOf(center.latitude + latDelta);
                        objArr[3] = Double.valueOf(center.longitude + lonDelta);
                        // Locale.US keeps a dot as the decimal separator, with four decimals per
                        // bound.
                        str = String.format(locale, "places=1&s=%.4f&w=%.4f&n=%.4f&e=%.4f", Arrays.copyOf(objArr, 4));
                        // The separator depends on whether url already contains '?'.
                        String separator = StringUtils.q(url, '?') ? "&" : "?";

                        List places = PlaceParser.PLACES;
                        list = PlaceParser.parse(CameraService.httpGet(url + separator + str + CameraService.tokenQuery((CameraService) owner, settings)));
                    }
                    break;
                default:
                    ResultKt.b(obj);
                    List places = PlaceParser.PLACES;
                    owner = this.source;
                    str = "UTF-8";
                    // Only the plate is URL-encoded; coordinates and radius are appended as plain
                    // Double text.
                    list = PlaceParser.parse(((DispatchService) owner).requestApi("GET", "places&plate=" + URLEncoder.encode(((DispatchService) owner).getPlate(), str) + "&lat=" + center.latitude + "&lon=" + center.longitude + "&km=" + radius, null));
                    break;
            }

            return list;
        } catch (Throwable thrown) {
            // Rethrows any failure as is, checked exceptions included, with no wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from URLEncoder) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
