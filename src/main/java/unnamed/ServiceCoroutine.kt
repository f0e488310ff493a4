/*
 * Runs the suspend bodies for the order list, order actions, speed-camera loading, order-picture
 * text recognition, status reports, invite and company dialogs, license activation, geocoding,
 * road lookups and speed-limit matching, with the body chosen by the kind number in run. Each
 * constructor fixes a kind and places its inputs in state and the three argument fields. Each body
 * casts those fields back to the types it expects, so a constructor and its kind must agree.
 * invoke forwards to run, so a launched instance and a direct run call take the same path. Network
 * and decoding work moves to Dispatchers.IO or Default through withContext, and kind 3 runs a
 * fresh kind 2 instance to reload orders before it acts on one.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import de.garlavia.app.MainActivity
import de.garlavia.app.R
import de.garlavia.app.SettingsActivity
import de.garlavia.app.SetupActivity

import java.net.URLEncoder
import java.util.ArrayList
import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

// Coroutine bodies of several screens and services: [kind] selects the body. Started with launch
// (the body's result is dropped) or, for the kinds that return a value, through [run].
class ServiceCoroutine private constructor(
    val kind: Int,
    val state: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Kind 14: state is the number of route points and so the length of the speed-limit array. The
     * shape, costing and client fill the three argument fields in that order.
     */
    constructor(
        count: Int,
        encodedShape: String?,
        costing: String?,
        client: RoutingClient?,
        completion: Continuation<*>?
    ) : this(14, count, encodedShape, costing, client)

    /**
     * Kind 10: state carries the result limit.
     */
    constructor(
        client: PhotonGeocoder?,
        query: String?,
        limit: Int,
        near: GeoPoint?,
        completion: Continuation<*>?
    ) : this(10, limit, client, query, near)

    /**
     * Kind 2: only the third field is set, holding the client from which own and navi orders are
     * loaded.
     */
    constructor(client: ApiClient?, completion: Continuation<*>?) : this(2, 0, null, null, client)

    /**
     * The first field stays null here. Kind 13 takes its scope from [run].
     * The completion arguments of the constructors are not used: launch or [run] start the body.
     */
    constructor(second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, 0, null, second, third)

    /**
     * Used by the kinds that read all three fields. The kind comes last and must match the types
     * that its body casts the fields to.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, 0, first, second, third)

    /**
     * The value from run is dropped because this function type returns Unit.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        run(scope)
    }

    /**
     * Kind 11: the first field is the settings activity, the second is the search center and the
     * third is the dialog whose message is replaced by the camera summary.
     */
    private suspend fun loadCameraInfo(): Any? {
        val content = thirdArg as AlertDialog
        try {
            val cameras = (firstArg as SettingsActivity).cameras
            val center = secondArg as GeoPoint
            // speedCameraSearch runs on the IO dispatcher, and its pair is split into the fixed
            // and mobile counts.
            val (fixed, mobile) = withContext(Dispatchers.IO) { speedCameraSearch(cameras, center) }
            val info = buildString {
                // The 10 km in the heading is a literal here and is not taken from the search
                // call.
                append(Strings.translate("Im Umkreis von {0} km:", 10))
                append("\n\n")
                append("\uD83D\uDCF7 ").append(Strings.translate("{0} feste Blitzer (OpenStreetMap)", fixed)).append('\n')
                append("\uD83D\uDCF8 ").append(Strings.translate("{0} gemeldete mobile Blitzer", mobile))
                append("\n\n")
                // With no fixed camera, the text explains the data gap instead of describing the
                // warner.
                if (fixed == 0) {
                    append(Strings.translate("0 feste Blitzer ist meist eine Datengrenze, kein App-Fehler: Die freien OpenStreetMap-Daten sind oft lückenhaft (keine kommerzielle Blitzer-Datenbank)."))
                } else {
                    append(Strings.translate("Der Warner lädt diese Blitzer entlang deiner Route und warnt während der Fahrt (wenn eingeschaltet)."))
                }
            }
            // setMessage updates the dialog's message text as well as its view, because the view
            // can be null when the dialog is not on screen.
            content.setMessage(info)
        } catch (e: Exception) {
            // Any failure, including one from the search, replaces the message with a retry hint.
            // The dialog itself is not closed here.
            val message = Strings.translate("Blitzer konnten nicht abgefragt werden – Internet prüfen und erneut versuchen.")
            content.setMessage(message)
        }
        return Unit
    }

    /**
     * Kind 9: the first field is the client, the second is the activity and the third is the firms
     * holder passed on to the choice listener.
     */
    private suspend fun showCompanyPicker(): Any? {
        val activity = secondArg as BaseActivity
        val client = firstArg as ApiClient
        val active: List<CompanyItem> = try {
            // The invites are the navi link list, loaded on the IO dispatcher.
            val invites = withContext(Dispatchers.IO) { client.refresh() }
            (invites as Iterable<CompanyItem>).filter { it.status == "active" }
        } catch (e: Exception) {
            // A failed refresh still shows the dialog, only without invite entries.
            emptyList()
        }

        val choices = ArrayList<Choice>()
        if (client.isUnlinked) {
            val company = client.company
            val companyLabel = if (company.isBlank()) Strings.translate("Eigene Firma (QR-Code)") else company
            // The own-company entry carries no link, and the last flag is true only for the final
            // "nobody" entry.
            choices.add(Choice("\uD83C\uDFE0 " + companyLabel, null, false))
        }
        for (invite in active) {
            choices.add(Choice("\uD83D\uDD17 " + invite.company, invite, false))
        }
        choices.add(Choice("\uD83D\uDEAB " + Strings.translate("Niemand (kein Live-Tracking)"), null, true))

        // The active link id, when above 0, selects the entry whose invite has that id. Otherwise
        // an unlinked client starts on its own company at index 0, and a linked one starts on
        // "nobody" at the end. Example: a linked client with two active invites and no active link
        // gets invite, invite, nobody, so the index is 2.
        var defaultIdx: Int = if (client.activeLink > 0L) {
            choices.indexOfFirst {
                val invite = it.link
                invite != null && invite.id == client.activeLink
            }
        } else if (client.isUnlinked) 0 else choices.size - 1
        // indexOfFirst gives -1 when the active link is missing from the active invites, and the
        // first entry is used instead.
        if (defaultIdx < 0) {
            defaultIdx = 0
        }

        val dialog = AlertDialog.Builder(activity)
        // The prompt is the dialog's title: a message would take the place of the choice list.
        dialog.setTitle(Strings.translate("Ich fahre gerade für … (nur diese Firma sieht mich live)"))
        // The listener receives the same choices list that the labels were built from, so a picked
        // index maps back to its entry.
        dialog.setSingleChoiceItems(
            choices.map { it.label }.toTypedArray(),
            defaultIdx,
            ActionChoiceListener(choices, activity, client, thirdArg as FirmsHolder, 5)
        )
        // Cancel only closes the dialog without a listener.
        dialog.setNegativeButton(Strings.translate("Abbrechen"), null)
        dialog.show()
        return Unit
    }

    /**
     * Kind 12: the second field is the setup activity and the third is the status text view. The
     * method connects to the company, optionally activates the license, and then moves on to the
     * tracking step.
     */
    private suspend fun activateLicense(): Any? {
        val status = thirdArg as TextView
        val setup = secondArg as SetupActivity
        try {
            val dispatch = setup.dispatch
            val trackingActive = UiUtils.isTrackingActive(setup)
            // A null version name or a failed lookup is sent as "?".
            val version = try {
                setup.packageManager.getPackageInfo(setup.packageName, 0).versionName
            } catch (e: Exception) {
                null
            } ?: "?"
            @Suppress("UNCHECKED_CAST")
            val company = withContext(
                Dispatchers.IO,
                ConnectCompanyTask(dispatch, version, trackingActive, null) as suspend CoroutineScope.() -> Any?
            )
            // A result that is not a String throws here and is handled by the catch below like a
            // connection error.
            setup.company = company as String

            // Activation runs only with a non-blank key and a configured account. The tracking
            // step follows either way.
            if (!setup.licenseKey.isBlank() && Account.isConfigured()) {
                status.setTextColor(ContextCompat.getColor(setup, R.color.text_dim))
                status.text = Strings.translate("Lizenz wird aktiviert …")
                SetupActivity.activateLicense(setup)
            }
            // Reached only after the connect call succeeded. On an error, showStep is not called.
            setup.showStep(SetupStep.TRACKING)
        } catch (e: Exception) {
            status.setTextColor(ContextCompat.getColor(setup, R.color.error))
            // A null exception message shows as an empty placeholder.
            status.text = Strings.translate("Verbindung fehlgeschlagen: {0}", e.message ?: "")
        }
        return Unit
    }

    // Writes the speed limits of the matched edges onto the points of the encoded route.
    private fun fetchSpeedLimits(): IntArray {
        // The first field is the encoded route shape, and state is its point count.
        val encoded = firstArg as String
        val result = IntArray(state)
        // A blank shape or fewer than two points sends no request and returns the all-zero array.
        // Zero marks a point with no known limit.
        if (encoded.isBlank() || state < 2) return result
        val costing = secondArg as String
        val client = thirdArg as RoutingClient

        // The filter asks only for each edge's limit and its range of shape indices.
        val attrs = JSONArray()
        attrs.put("edge.speed_limit")
        attrs.put("edge.begin_shape_index")
        attrs.put("edge.end_shape_index")

        val filters = JSONObject().put("attributes", attrs).put("action", "include")
        // The edge_walk shape match asks the routing service to walk the graph edges along the
        // given shape rather than map-match loose points.
        val body = JSONObject()
            .put("encoded_polyline", encoded)
            .put("shape_match", "edge_walk")
            .put("costing", costing)
            .put("filters", filters)

        // postJson is called directly on this thread, so the caller must already be off the main
        // thread.
        val resp = RoutingClient.postJson(client.baseUrl + "/trace_attributes", body.toString())
        // A response without edges yields an empty array, so the result stays all zero.
        val edges = JSONObject(resp).optJSONArray("edges") ?: JSONArray()
        for (i in 0 until edges.length()) {
            val edge = edges.getJSONObject(i)
            val speedLim = edge.optInt("speed_limit", 0)
            // A missing limit reads as 0 and is skipped, as are values above 200, which leaves
            // those points at zero.
            if (speedLim in 1..200) {
                val begin = edge.optInt("begin_shape_index", -1)
                val end = edge.optInt("end_shape_index", -1)
                // Edges with missing or empty index ranges are ignored.
                if (begin >= 0 && end > begin) {
                    // An edge fills points from begin up to but not including end, clipped to the
                    // array. Example: begin 3, end 7 and state 5 give the limit to points 3 and 4
                    // only. A later edge overwrites any point that an earlier one set.
                    val stop = Math.min(end, state)
                    for (k in begin until stop) {
                        result[k] = speedLim
                    }
                }
            }
        }
        return result
    }

    /** Runs the body of [kind] in [scope] and gives its result (Unit for the kinds that show it). */
    @Suppress("UNCHECKED_CAST")
    suspend fun run(scope: CoroutineScope): Any? {
        // Kinds 9, 11, 12 and 14 hand off to the private helpers above, and unknown kinds return
        // Unit.
        when (kind) {
            // Kind 2 merges own and navi orders. It throws only when both lists are empty and an
            // error remains.
            2 -> {
                val client = thirdArg as ApiClient
                val preferences = client.secondary
                var naviOrders: List<Order> = emptyList()
                val ownOrders: List<Order>
                var error: Exception?
                var naviFailure: Exception? = null
                var loadNavi = true
                // Own orders are requested by plate only for an unlinked client. A linked client
                // gets none and no error.
                if (client.isUnlinked) {
                    var orders: List<Order>
                    var ownError: Exception?
                    try {
                        val array = JSONObject(
                            client.requestApi("GET", "orders&plate=" + URLEncoder.encode(client.plate, "UTF-8"), null)
                        ).optJSONArray("orders") ?: JSONArray()
                        orders = (0 until array.length()).map {
                            // Own orders are copied with the client's company name and a fixed
                            // third argument.
                            Order.copy(ApiClient.parseOrder(client, array.getJSONObject(it)), client.company, 3932159)
                        }
                        ownError = null
                    } catch (e: Exception) {
                        // The failure is kept and the list left empty, so navi orders can still
                        // load.
                        ownError = e
                        orders = emptyList()
                    }
                    ownOrders = orders
                    error = ownError
                } else {
                    error = null
                    ownOrders = emptyList()
                }
                // Navi orders need both an id and a key. Without them loadNavi is false and
                // naviFailure stays null.
                if (client.naviId.isBlank() || client.naviKey.isBlank()) {
                    loadNavi = false
                } else {
                    try {
                        // The invites result (the navi link list) is not kept. The call only has
                        // to succeed; it stores the "naviActive" count read below. If it throws,
                        // naviFailure is set and the navi order fetch below is skipped.
                        client.refresh()
                    } catch (e: Exception) {
                        naviFailure = e
                    }
                }
                if (loadNavi && naviFailure == null) {
                    try {
                        // The navi server is asked only while the stored count is above zero.
                        if (preferences.getInt("naviActive", 0) > 0) {
                            val array = JSONObject(client.requestServer("GET", "navi_orders", null, true))
                                .optJSONArray("orders") ?: JSONArray()
                            naviOrders = (0 until array.length()).map {
                                val json = array.getJSONObject(it)
                                val order = ApiClient.parseOrder(client, json)
                                val company = json.optString("company")
                                // Navi orders take their company from each order's own JSON, not
                                // from the client.
                                Order.copy(order, company, 3407871)
                            }
                        }
                    } catch (e: Exception) {
                        naviFailure = e
                    }
                }
                // A linked client never has an own error, so error becomes the navi failure. An
                // unlinked client keeps its own error, which is null when its orders loaded, so a
                // navi failure alone is not reported for it.
                if (naviFailure != null) {
                    // With company orders, their own error is the one that counts.
                    if (error != null || client.isUnlinked) {
                        naviFailure = error
                    }
                    error = naviFailure
                }
                // Any order at all is returned normally, and the error is then dropped.
                if (ownOrders.isEmpty() && naviOrders.isEmpty() && error != null) {
                    throw error
                }
                // The stored id set is replaced on each successful run, and is empty when no navi
                // orders were loaded.
                preferences.edit().putStringSet("naviOrders", naviOrders.map { it.id }.toSet()).apply()
                // Own and navi orders are merged and ordered by three keys in turn (done last,
                // then time window start, then creation time). Later keys only break ties left
                // by earlier ones.
                return (ownOrders + naviOrders).sortedWith(compareBy({ it.status == "erledigt" }, { it.timeFrom }, { it.createdAt }))
            }
            // Kind 3: the first field is the activity, the second is the action and the third is
            // the order id. The list is reloaded first so that the action only touches an order
            // that still exists.
            3 -> {
                val action = secondArg as String
                val activity = firstArg as MainActivity
                try {
                    val dispatch = activity.dispatch
                    // A new kind 2 instance runs directly on IO, and any error it throws reaches
                    // the catch below.
                    val orders = withContext(Dispatchers.IO) { ServiceCoroutine(dispatch, null).run(this) }
                    val orderId = thirdArg as String
                    val order = (orders as Iterable<Order>).firstOrNull { it.id == orderId }
                    // If the order is no longer in the list, a toast is shown and the method
                    // stops.
                    if (order == null) {
                        activity.showToast(Strings.translate("Auftrag nicht mehr vorhanden"))
                        return Unit
                    }
                    if (action == "accept") {
                        activity.acceptOrder(order)
                        return Unit
                    }
                    if (action == "decline") {
                        activity.declineOrder(order)
                        return Unit
                    }
                    // Any action other than accept or decline opens the order.
                    activity.openOrder(order)
                    return Unit
                } catch (e: Exception) {
                    // The exception's message is shown, or the connection text when it has none.
                    activity.showToast(e.message ?: Strings.translate("Keine Verbindung zur Spedition"))
                }
                return Unit
            }
            // Kind 4: fixed cameras along the route and mobile cameras around it are stored in the
            // activity's map by id, and then the display is refreshed.
            4 -> {
                val points = (thirdArg as Route).points
                val activity = secondArg as MainActivity
                try {
                    val service = activity.cameraService
                    // Fixed cameras along the route (offline index, OSM for the rest).
                    val fixed = withContext(Dispatchers.IO) { ContinuationTask(0, points, service).run() } as List<CameraSpot>
                    // With an empty point list, min() throws, and the catch turns this into the
                    // unavailable toast.
                    val lats = points.map { it.lat }
                    val lons = points.map { it.lon }
                    // Mobile cameras are searched in the route's bounding box plus a small margin.
                    val south = lats.min() - 0.02
                    val west = lons.min() - 0.02
                    val north = lats.max() + 0.02
                    val east = lons.max() + 0.02
                    val mobile = withContext(Dispatchers.IO) {
                        // The report server's cameras: the own server with its token, else the
                        // standard server's; none without a server.
                        val config = service.getServerConfig()
                        // For a custom server, the token query is joined with "?" or "&" depending
                        // on whether the URL already has a query. Its leading "&" is removed so no
                        // empty parameter forms.
                        val url = if (config != null && config.custom) config.url + (if (config.url.contains('?')) "&" else "?") + service.tokenQuery(config).removePrefix("&") else service.blitzerUrl()
                        if (url.isBlank()) emptyList() else service.loadCameras(url, south, west, north, east)
                    }
                    // Entries are put by id, so a camera found in both lists keeps the entry
                    // stored last.
                    for (camera in fixed + mobile) {
                        activity.speedCameras.put(camera.id, camera)
                    }
                    activity.refreshCameras(true)
                    return Unit
                } catch (e: Exception) {
                    // A cancelled job ends without a toast, and other errors show one.
                    if (e !is CancellationException) {
                        activity.showToast(Strings.translate("Blitzerdaten nicht verfügbar"))
                    }
                }
                return Unit
            }
            // Kind 5: the picture is downloaded on IO and decoded on Default, and text recognition
            // then picks the navigation address. The first field is the activity, the second is
            // the order and the third is the status passed on to findPlace.
            5 -> {
                val status = thirdArg as String
                val activity = firstArg as MainActivity
                val order = secondArg as Order
                try {
                    val dispatch = activity.dispatch
                    val bytes = withContext(Dispatchers.IO) { fetchOrderImage(dispatch, order.id) }
                    // A null decode result becomes an error with the damaged-picture text, which
                    // the catch below turns into the fallback navigation.
                    val decoded = withContext(Dispatchers.Default, ByteArrayDecodeJob(bytes, null, 0) as suspend CoroutineScope.() -> Bitmap?)
                    val bitmap = decoded
                        ?: throw ConfigException(Strings.translate("Auftragsbild ist beschädigt"), 0)
                    // Runs text recognition on the order picture; the listeners handle the outcome.
                    val scanner = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                    val image = InputImage.fromBitmap(bitmap, 0)
                    val task = scanner.process(image)
                    // The listeners run on the main thread's executor because they act on the
                    // activity.
                    val executor = ContextCompat.getMainExecutor(activity)
                    task.addOnSuccessListener(executor) { text -> onOrderText(activity, order, status, text) }
                    task.addOnFailureListener(executor) { e -> navigateToOrderAddress(activity, order, status, e) }
                    // The recognizer is closed once the task finishes, after success or failure.
                    task.addOnCompleteListener(executor) { scanner.close() }
                    return Unit
                } catch (e: Exception) {
                    // A cancellation is rethrown, so no navigation starts after the job was
                    // cancelled.
                    if (e is CancellationException) throw e
                    navigateToOrderAddress(activity, order, status, e)
                }
                return Unit
            }
            // Kind 6: sends the status for the order id together with the current position. Only a
            // failure is visible, as a toast.
            6 -> {
                val status = thirdArg as String
                val activity = firstArg as MainActivity
                try {
                    val dispatch = activity.dispatch
                    val orderId = secondArg as String
                    val position = activity.currentPosition
                    withContext(
                        Dispatchers.IO,
                        OrderStatusTask(dispatch, orderId, status, "", position, null) as suspend CoroutineScope.() -> Any?
                    )
                    return Unit
                } catch (e: Exception) {
                    // The toast names the status that failed and the error message.
                    activity.showToast(Strings.translate("Status „{0}“ nicht gesendet: {1}", status, e.message))
                }
                return Unit
            }
            // Kind 7: the first field is the activity, the second is the order and the third is
            // the image view for the preview.
            7 -> {
                // The preview is optional, so any failure leaves the view unchanged.
                try {
                    val dispatch = (firstArg as MainActivity).dispatch
                    val orderId = (secondArg as Order).id
                    val bytes = withContext(Dispatchers.IO) { fetchOrderImage(dispatch, orderId) }
                    val bitmap = withContext(Dispatchers.Default, ByteArrayDecodeJob(bytes, null, 0) as suspend CoroutineScope.() -> Bitmap?)
                    // A picture that cannot be decoded leaves the view unchanged.
                    if (bitmap != null) {
                        (thirdArg as ImageView).setImageBitmap(bitmap)
                    }
                } catch (e: Exception) {
                }
                return Unit
            }
            // Kind 8: shows the first pending invite that is not yet marked as seen. The second
            // field is the activity and the third is the callback handed to the dialog.
            8 -> {
                val client = firstArg as ApiClient
                val invites = try {
                    // An account is registered first when no id exists. After that, the body
                    // falls through to the invites call.
                    if (client.naviId.isBlank()) {
                        withContext(Dispatchers.IO, NaviSyncTask(client, null, 0) as suspend CoroutineScope.() -> Any?)
                    }
                    withContext(Dispatchers.IO) { client.refresh() }
                } catch (e: Exception) {
                    // Any failure ends silently without a dialog.
                    return Unit
                }
                val list = try {
                    // The cast checks only that the result is a List, and any other result ends
                    // silently.
                    invites as List<CompanyItem>
                } catch (e: Exception) {
                    return Unit
                }
                val pending = list.filter { invite ->
                    if (invite.status == "pending") {
                        val preferences = client.secondary
                        // Seen invite ids are stored as strings, so each id is compared in its
                        // string form.
                        val seen = preferences.getStringSet("seenInvites", emptySet()) ?: emptySet()
                        !seen.contains(invite.id.toString())
                    } else {
                        false
                    }
                }
                val invite = pending.firstOrNull()
                if (invite != null) {
                    // Only the first unseen pending invite is shown, and others wait for a later
                    // run.
                    UiUtils.showInviteDialog(secondArg as BaseActivity, client, invite, thirdArg as () -> Unit)
                }
                return Unit
            }
            9 -> return showCompanyPicker()
            // Kind 10: the query is URL-encoded, and state is the result limit.
            10 -> {
                val client = firstArg as PhotonGeocoder
                val builder = StringBuilder(client.baseUrl + "/api/?q=")
                builder.append(URLEncoder.encode(secondArg as String, "UTF-8"))
                builder.append("&lang=")
                builder.append(client.getLanguage())
                builder.append("&limit=")
                builder.append(state)
                // Without a near point, no position is sent with the query.
                val near = thirdArg as GeoPoint?
                if (near != null) {
                    builder.append("&lat=")
                    builder.append(near.lat)
                    builder.append("&lon=")
                    builder.append(near.lon)
                }
                val url = builder.toString()
                val found = client.parseGeocodeResults(client.httpGet(url))
                // Only the first part of each parsed pair is returned.
                return found.map { it.first }
            }
            11 -> return loadCameraInfo()
            12 -> return activateLicense()
            13 -> {
                // At most 15 distinct road ids are looked up in parallel, as children of scope.
                val ids = (secondArg as ArrayList<String>).distinct().take(15)
                // The third field is the road client, and the second holds the road ids.
                val client = thirdArg as AutobahnRoadClient
                // Each id becomes an async child of scope on IO. If one child fails, awaitAll
                // throws and the error leaves run.
                val jobs = ids.map { id ->
                    scope.async(Dispatchers.IO) { ContinuationTask(11, client, id).run() }
                }
                val lists = jobs.awaitAll()
                // The lists are flattened, and duplicates are removed by entry id, keeping the
                // first occurrence in id order.
                return (lists as Iterable<Iterable<RoadEntry>>).flatten().distinctBy { it.id }
            }
            14 -> return fetchSpeedLimits()
            else -> return Unit
        }
    }
}

/** Decodes a downloaded order picture, scaled down so its longer side stays within 2560 pixels. */
internal fun decodeOrderImage(bytes: ByteArray): Bitmap? {
    // The first pass reads only the dimensions, without allocating pixels.
    val bounds = BitmapFactory.Options()
    bounds.inJustDecodeBounds = true
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
    var sample = 1
    // The sample doubles until the longer side divided by it is at most 2560. Example: 6000×4000
    // gives 6000, then 3000, then 1500, so the sample is 4. Bytes with no readable size leave the
    // sample at 1.
    while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 2560) {
        sample *= 2
    }
    val options = BitmapFactory.Options()
    options.inSampleSize = sample
    // BitmapFactory returns null when the bytes cannot be decoded, and callers treat that as a
    // damaged picture.
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
}

/**
 * Text recognised on an order picture: the navigation goes to the address read from it
 * (AddressExtractor), or to the order's address, as in the fallback, when none was read.
 */
private fun onOrderText(activity: MainActivity, order: Order, status: String, text: Text) {
    // photoAddress gives null when no address was read, which selects the order's formatted
    // address.
    activity.findPlace(activity.photoAddress(text) ?: order.formatAddress(), null, order.id, status)
}

/** Picture or text recognition failed: the message is shown and the order's address is used. */
private fun navigateToOrderAddress(activity: MainActivity, order: Order, status: String, e: Exception) {
    // A null exception message falls back to the picture-unavailable text.
    activity.showToast(e.message ?: Strings.translate("Auftragsbild nicht verfügbar"))
    // The order id and status are passed on, so the navigation stays tied to the order.
    activity.findPlace(order.formatAddress(), null, order.id, status)
}
