/*
 * Sends an order's status as a coroutine body. The JSON carries plate, driver, order id, status
 * and note, plus the position when there is one. Orders whose id is in the "naviOrders" set of the
 * secondary preferences go to requestServer at "navi_status". All others go to requestApi at
 * "status".
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

/**
 * The order status part of OrderStatusContinuation (its kind 0), moved here unchanged: sends one
 * status change of an order to the dispatch server.
 */
public final class OrderStatusTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final String orderId;
    public final String status;
    public final String note;
    public final Object owner;
    public final Object extra;

    /**
     * kind is always 0 here. owner and extra hold the ApiClient and the optional position as plain
     * Objects and are cast back where they are used.
     */
    public OrderStatusTask(ApiClient apiClient, String orderId, String status, String note, GeoPoint geoPoint, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.owner = apiClient;
        this.orderId = orderId;
        this.status = status;
        this.note = note;
        this.extra = geoPoint;
    }

    /**
     * Builds a fresh task with the same arguments and the given continuation. The scope argument
     * is ignored.
     */
    @Override
    public final Continuation create(Object o, Continuation continuation) {
        ApiClient apiClient = (ApiClient) owner;
        GeoPoint geoPoint = (GeoPoint) extra;
        return new OrderStatusTask(apiClient, orderId, status, note, geoPoint, continuation);
    }

    /**
     * Runs the body at once on the calling thread, with Unit as the incoming result, and returns
     * Unit. An exception from a request leaves this method unchanged.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        CoroutineScope scope = (CoroutineScope) o;
        Continuation continuation = (Continuation) o1;
        OrderStatusTask cont = (OrderStatusTask) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        cont.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        try {
            // Sends the order status, via the navi endpoint for orders stored as navi orders
            ResultKt.throwOnFailure(o);
            JSONObject body = new JSONObject();
            ApiClient apiClient = (ApiClient) owner;
            JSONObject body1 = body.put("plate", apiClient.getPlate());
            JSONObject body2 = body1.put("order_id", orderId).put("status", status).put("driver", apiClient.getDriver()).put("note", note);
            GeoPoint geoPoint = (GeoPoint) extra;
            // Without a position the body has no lat or lon keys at all.
            if (geoPoint != null) body2.put("lat", geoPoint.lat).put("lon", geoPoint.lon);
            SharedPreferences preferences = apiClient.secondary;
            // A missing set falls back to empty, so the order then goes to the plain status
            // endpoint.
            Set set = SetsKt.emptySet();
            Set<String> stringSet = preferences.getStringSet("naviOrders", set);
            if ((stringSet != null ? stringSet : set).contains(orderId)) {
                apiClient.requestServer("POST", "navi_status", body2.toString(), true);
            } else {
                apiClient.requestApi("POST", "status", body2.toString());
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, is rethrown as it is, so the caller sees the
            // original exception.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
