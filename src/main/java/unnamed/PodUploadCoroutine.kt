/*
 * Has the same coroutine shape as the signature job: create clones with a new continuation, and
 * invoke runs the body at once. invokeSuspend builds the JSON body and makes one blocking call to
 * api.requestApi, whose return value becomes the coroutine's result. The plate and driver are
 * taken from the client itself, not from the constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.util.Base64
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends a proof of delivery to the dispatch server (action "pod"): recipient, note, the signature
 * PNG and the photos as Base64, and the position when there is one.
 */
internal class PodUploadCoroutine(
    private val api: ApiClient,
    private val orderId: String,
    private val recipient: String,
    private val note: String,
    private val signature: String?,
    private val point: GeoPoint?,
    private val attachments: List<Any?>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PodUploadCoroutine(api, orderId, recipient, note, signature, point, attachments, completion as Continuation<Any?>)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as PodUploadCoroutine).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        val photos = JSONArray()
        // Each attachment must be a ByteArray, otherwise the cast throws ClassCastException.
        // NO_WRAP keeps each Base64 string on one line, and an empty list sends an empty photos
        // array.
        for (photo in attachments) photos.put(Base64.encodeToString(photo as ByteArray, Base64.NO_WRAP))
        // With a null signature, put removes the key, so the request then carries no signature
        // field at all.
        val body = JSONObject().put("plate", api.plate).put("driver", api.driver).put("order_id", orderId)
            .put("recipient", recipient).put("note", note).put("signature", signature).put("photos", photos)
        // lat and lon are added only together, and only when a position is known.
        if (point != null) body.put("lat", point.lat).put("lon", point.lon)
        return api.requestApi("POST", "pod", body.toString())
    }
}
