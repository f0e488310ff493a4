/*
 * Coroutine body that reports a vehicle's current position to up to two endpoints. create copies
 * every captured field into a fresh instance bound to the new continuation. invoke builds that
 * instance and runs invokeSuspend once, returning Unit. invokeSuspend builds a JSON payload from
 * the client's plate and driver plus position, speed and heading, and adds any optional trip
 * fields that are set. It then posts the same payload to each endpoint whose condition the client
 * currently meets. Any failure, including checked ones, propagates unchecked through sneakyThrow.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class PositionUploadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GeoPoint destination;
    public final Long eta;
    public final int heading;
    public final GeoPoint position;
    public final String orderId;
    public final int speed;
    public final ApiClient client;

    public PositionUploadTask(ApiClient client, GeoPoint position, int speed, int heading, Long eta, String orderId, GeoPoint destination, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.position = position;
        this.speed = speed;
        this.heading = heading;
        this.eta = eta;
        this.orderId = orderId;
        this.destination = destination;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        String str = this.orderId;
        GeoPoint geoPoint = this.destination;
        return new PositionUploadTask(this.client, this.position, this.speed, this.heading, this.eta, str, geoPoint, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        PositionUploadTask task = (PositionUploadTask) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The return value is ignored; invokeSuspend here always returns Unit or throws, so the
        // upload work is done once this call returns.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            JSONObject payload = new JSONObject().put("plate", this.client.getPlate()).put("driver", this.client.getDriver()).put("lat", this.position.lat).put("lon", this.position.lon).put("speed", this.speed).put("heading", this.heading);
            Long l = this.eta;
            if (l != null) {
                payload.put("eta", l.longValue());
            }
            String str = this.orderId;
            if (str != null) {
                payload.put("order_id", str);
            }
            GeoPoint geoPoint = this.destination;
            // Destination fields also need an order id. With a destination set but orderId null,
            // neither dest_lat nor dest_lon is sent. eta and order_id are each added only when
            // non-null.
            if (geoPoint != null && str != null) {
                payload.put("dest_lat", geoPoint.lat).put("dest_lon", geoPoint.lon);
            }
            // The two uploads are checked separately. An unlinked client with an active link and a
            // non-blank navi key posts the payload to both endpoints, and a client meeting neither
            // condition sends nothing.
            if (this.client.isUnlinked()) {
                this.client.requestApi("POST", "position", payload.toString());
            }
            if (this.client.getActiveLink() > 0 && !StringsKt.isBlank(this.client.getNaviKey())) {
                this.client.requestServer("POST", "navi_position", payload.toString(), true);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
