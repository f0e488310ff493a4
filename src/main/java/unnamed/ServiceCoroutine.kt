package unnamed

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.SystemClock
import android.widget.ImageView
import android.widget.TextView

import androidx.work.CoroutineWorker

import de.garlavia.app.MainActivity
import de.garlavia.app.R
import de.garlavia.app.SettingsActivity
import de.garlavia.app.SetupActivity

import java.net.URLEncoder
import java.util.ArrayList
import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray
import org.json.JSONObject

// Coroutine bodies of several screens and services: [kind] selects the body, [state] is its resume point.
class ServiceCoroutine private constructor(
    val kind: Int,
    var state: Int,
    var firstArg: Any?,
    var secondArg: Any?,
    val thirdArg: Any?,
    completion: Continuation<*>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Kind 14: state carries the route point count, and the polyline, costing and client go into
     * the three argument fields.
     */
    constructor(
        count: Int,
        encodedShape: String?,
        costing: String?,
        client: RoutingClient?,
        completion: Continuation<*>?
    ) : this(14, count, encodedShape, costing, client, completion)

    /**
     * Kind 10: state carries the result limit rather than a resume point. This body never
     * suspends, so state is not advanced.
     */
    constructor(
        client: PlaceSearchClient?,
        query: String?,
        limit: Int,
        near: GeoPoint?,
        completion: Continuation<*>?
    ) : this(10, limit, client, query, near, completion)

    constructor(client: ApiClient?, completion: Continuation<*>?) : this(2, 0, null, null, client, completion)

    /**
     * The first field stays null here. Kinds 0 and 13 fill it with the scope in create.
     */
    constructor(second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, 0, null, second, third, completion)

    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, 0, first, second, third, completion)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val completion = p2 as Continuation<*>
        return when (kind) {
            1 -> {
                (create(scope, completion) as ServiceCoroutine).invokeSuspend(Unit)
                Unit
            }
            else -> (create(scope, completion) as ServiceCoroutine).invokeSuspend(Unit)
        }
    }

    private fun loadCameraInfo(result: Any?): Any? {
        val content = (thirdArg as Dialog).content
        val label = state
        // State 0 is the first entry and 1 resumes after the camera search. Any other value means
        // a resume without a start.
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (label == 0) {
            Results.throwOnFailure(result)
        }
        try {
            val counts: Any?
            if (label == 0) {
                val cameras = (firstArg as SettingsActivity).cameras
                val center = secondArg as GeoPoint
                // The state is advanced before the suspending call, so the resume enters the
                // branch that reads the result.
                state = 1
                counts = BuildersKt.withContext(ScopeHolder.main, CameraSearch(center, cameras, null), this)
                if (counts === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            } else {
                Results.throwOnFailure(result)
                counts = result
            }
            val pair = counts as Pair<*, *>
            val fixed = (pair.first as Number).toInt()
            val mobile = (pair.second as Number).toInt()
            val info = buildString {
                // The radius in this text is fixed at 10 and is not taken from the search.
                append(Strings.translate("Im Umkreis von {0} km:", 10))
                append("\n\n")
                append("\uD83D\uDCF7 ").append(Strings.translate("{0} feste Blitzer (OpenStreetMap)", fixed)).append('\n')
                append("\uD83D\uDCF8 ").append(Strings.translate("{0} gemeldete mobile Blitzer", mobile))
                append("\n\n")
                if (fixed == 0) {
                    append(Strings.translate("0 feste Blitzer ist meist eine Datengrenze, kein App-Fehler: Die freien OpenStreetMap-Daten sind oft lückenhaft (keine kommerzielle Blitzer-Datenbank)."))
                } else {
                    append(Strings.translate("Der Warner lädt diese Blitzer entlang deiner Route und warnt während der Fahrt (wenn eingeschaltet)."))
                }
            }
            // The content text is updated as well as the view, because the view can be null when
            // the dialog is not on screen.
            content.text = info
            val textView = content.textView
            if (textView != null) {
                textView.setText(info)
            }
        } catch (e: Exception) {
            val message = Strings.translate("Blitzer konnten nicht abgefragt werden – Internet prüfen und erneut versuchen.")
            content.text = message
            val textView = content.textView
            if (textView != null) {
                textView.setText(message)
            }
        }
        return Unit
    }

    private fun showCompanyPicker(result: Any?): Any? {
        val activity = secondArg as BaseActivity
        val client = firstArg as ApiClient
        val label = state
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (label == 0) {
            Results.throwOnFailure(result)
        }
        val active: List<Invite> = try {
            val invites: Any?
            if (label == 0) {
                state = 1
                invites = client.getInvites(this)
                if (invites === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            } else {
                Results.throwOnFailure(result)
                invites = result
            }
            (invites as Iterable<Invite>).filter { it.status == "active" }
        } catch (e: Exception) {
            // Loading invites is best effort. On failure the picker still offers the own company,
            // if any, and the "nobody" entry.
            emptyList()
        }

        val choices = ArrayList<Choice>()
        // The own-company entry exists only for unlinked clients and is always first. That is why
        // index 0 means "own company" below.
        if (client.isUnlinked()) {
            val company = client.getCompany()
            val companyLabel = if (StringUtils.isBlank(company)) Strings.translate("Eigene Firma (QR-Code)") else company
            choices.add(Choice("\uD83C\uDFE0 " + companyLabel, null, false))
        }
        for (invite in active) {
            choices.add(Choice("\uD83D\uDD17 " + invite.label, invite, false))
        }
        // "Nobody" is always the last entry. Its flag is the only one set to true.
        choices.add(Choice("\uD83D\uDEAB " + Strings.translate("Niemand (kein Live-Tracking)"), null, true))

        // Default selection: the invite matching the active link if one is set, otherwise the own
        // company when unlinked, otherwise the last entry, "nobody".
        var defaultIdx: Int = if (client.getActiveLink() > 0L) {
            choices.indexOfFirst {
                val invite = it.invite
                invite != null && invite.id == client.getActiveLink()
            }
        } else if (client.isUnlinked()) 0 else choices.size - 1
        // No invite matched the active link, for example because it is no longer active, so the
        // first entry is selected instead.
        if (defaultIdx < 0) {
            defaultIdx = 0
        }

        val dialog = AlertDialogBuilder(activity)
        (dialog.params as DialogParams).message = Strings.translate("Ich fahre gerade für … (nur diese Firma sieht mich live)")
        dialog.setSingleChoiceItems(
            choices.map { it.label }.toTypedArray(),
            defaultIdx,
            ActionChoiceListener(choices, activity, client, thirdArg as FirmsHolder, 5)
        )
        DialogUtils.showWithNegativeButton("Abbrechen", arrayOf(), dialog, null)
        return Unit
    }

    private fun activateLicense(result: Any?): Any? {
        val status = thirdArg as TextView
        val setup = secondArg as SetupActivity
        val label = state
        if (label != 0 && label != 1 && label != 2) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (label == 0) {
            Results.throwOnFailure(result)
        }
        try {
            if (label != 2) {
                val target: SetupActivity
                val company: Any?
                if (label == 0) {
                    val dispatch = setup.dispatch
                    val trackingActive = UiUtils.isTrackingActive(setup)
                    // A failed lookup or a null version name is sent as "?".
                    val version = try {
                        setup.packageManager.getPackageInfo(setup.packageName, 0).versionName
                    } catch (e: Exception) {
                        null
                    } ?: "?"
                    // The activity is kept in a field across the suspension. The resume branch
                    // reads its target from there.
                    firstArg = setup
                    state = 1
                    company = dispatch.connect(trackingActive, version, this)
                    if (company === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    target = setup
                } else {
                    target = firstArg as SetupActivity
                    Results.throwOnFailure(result)
                    company = result
                }
                target.company = company as String

                // License activation runs only with a non-blank key and a configured account.
                // Otherwise the flow goes straight to the tracking step.
                if (!StringUtils.isBlank(setup.licenseKey) && Account.isConfigured()) {
                    status.setTextColor(DispatcherSet.color(setup, R.color.lkw_text_dim))
                    status.text = Strings.translate("Lizenz wird aktiviert …")
                    firstArg = null
                    state = 2
                    if (SetupActivity.activateLicense(setup, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
            } else {
                Results.throwOnFailure(result)
            }
            // This is reached only when connecting, and activation if attempted, succeeded. On
            // failure the setup stays on the current step and shows the error.
            setup.showStep(SetupStep.TRACKING)
        } catch (e: Exception) {
            status.setTextColor(DispatcherSet.color(setup, 2131034223))
            status.text = Strings.translate("Verbindung fehlgeschlagen: {0}", e.message ?: "")
        }
        return Unit
    }

    // Writes the speed limits of the matched edges onto the points of the encoded route.
    private fun fetchSpeedLimits(outcome: Any?): IntArray {
        Results.throwOnFailure(outcome)
        val encoded = firstArg as String
        // The result holds one slot per route point, with state as the point count. Points that no
        // edge covers stay 0. Blank input or fewer than two points returns all zeros without a
        // request.
        val result = IntArray(state)
        if (StringUtils.isBlank(encoded) || state < 2) return result
        val costing = secondArg as String
        val client = thirdArg as RoutingClient

        val attrs = JSONArray()
        attrs.put("edge.speed_limit")
        attrs.put("edge.begin_shape_index")
        attrs.put("edge.end_shape_index")

        val filters = JSONObject().put("attributes", attrs).put("action", "include")
        val body = JSONObject()
            .put("encoded_polyline", encoded)
            .put("shape_match", "edge_walk")
            .put("costing", costing)
            .put("filters", filters)

        val resp = RoutingClient.postJson(client.baseUrl + "/trace_attributes", body.toString())
        val edges = JSONObject(resp).optJSONArray("edges") ?: JSONArray()
        for (i in 0 until edges.length()) {
            val edge = edges.getJSONObject(i)
            val speedLim = edge.optInt("speed_limit", 0)
            // Limits outside 1..200 are ignored, including a missing value read as 0, so those
            // points keep 0.
            if (speedLim in 1..200) {
                val begin = edge.optInt("begin_shape_index", -1)
                val end = edge.optInt("end_shape_index", -1)
                if (begin >= 0 && end > begin) {
                    // Edge ranges are end-exclusive and clipped to the point count. Example: begin
                    // 3, end 7, limit 80, 5 points: points 3 and 4 get 80. A later overlapping
                    // edge overwrites earlier values, and a begin at or past the count writes
                    // nothing.
                    val stop = Math.min(end, state)
                    for (k in begin until stop) {
                        result[k] = speedLim
                    }
                }
            }
        }
        return result
    }

    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        when (kind) {
            0 -> {
                val coroutine = ServiceCoroutine(secondArg as FlowSink, thirdArg as FlowSource, completion, 0)
                // The scope passed to create becomes firstArg, and the body launches its producer
                // in it.
                coroutine.firstArg = value
                return coroutine
            }
            1 -> return ServiceCoroutine(secondArg as ListenableJobFuture, thirdArg as CoroutineWorker, completion, 1)
            2 -> return ServiceCoroutine(thirdArg as ApiClient, completion)
            3 -> return ServiceCoroutine(firstArg as MainActivity, secondArg as NotificationAction, thirdArg as String, completion, 3)
            4 -> return ServiceCoroutine(secondArg as MainActivity, thirdArg as Route, completion, 4)
            5 -> return ServiceCoroutine(firstArg as MainActivity, secondArg as Order, thirdArg as String, completion, 5)
            6 -> return ServiceCoroutine(firstArg as MainActivity, secondArg as String, thirdArg as String, completion, 6)
            7 -> return ServiceCoroutine(firstArg as MainActivity, secondArg as Order, thirdArg as ImageView, completion, 7)
            8 -> return ServiceCoroutine(firstArg as ApiClient, secondArg as BaseActivity, thirdArg as InviteHandler, completion, 8)
            9 -> return ServiceCoroutine(firstArg as ApiClient, secondArg as BaseActivity, thirdArg as FirmsHolder, completion, 9)
            10 -> return ServiceCoroutine(firstArg as PlaceSearchClient, secondArg as String, state, thirdArg as GeoPoint?, completion)
            11 -> return ServiceCoroutine(firstArg as SettingsActivity, secondArg as GeoPoint, thirdArg as Dialog, completion, 11)
            12 -> return ServiceCoroutine(secondArg as SetupActivity, thirdArg as TextView, completion, 12)
            13 -> {
                val coroutine = ServiceCoroutine(secondArg as ArrayList<*>, thirdArg as LookupClient, completion, 13)
                // The scope is kept so the lookups below can be started as async children of it.
                coroutine.firstArg = value
                return coroutine
            }
            14 -> return ServiceCoroutine(state, firstArg as String, secondArg as String, thirdArg as RoutingClient, completion)
            else -> return ServiceCoroutine(
                firstArg as ConstraintsTracker,
                secondArg as WorkSpecification,
                thirdArg as ConstraintListener,
                completion,
                15
            )
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val scope = firstArg as CoroutineScope
                    val sink = secondArg as FlowSink
                    val source = thirdArg as FlowSource
                    // The source runs in a producer whose channel is emitted into the sink.
                    val block = FlowLambda(source, null, 0)
                    // The source runs as a producer coroutine whose channel is drained into the
                    // sink. emitAll is told to cancel the producer when it finishes.
                    val channel = Channels.create(-2, OverflowPolicy.SUSPEND, 4)
                    val context = ContextUtils.newContext(scope, EmptyContext.INSTANCE)
                    val producer = ProducerJob(context, channel)
                    producer.start(StartMode.ATOMIC, producer, block)
                    state = 1
                    if (FlowUtils.emitAll(sink, producer, true, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            1 -> {
                val label = state
                if (label == 0) {
                    Results.throwOnFailure(result)
                    firstArg = secondArg as ListenableJobFuture
                    state = 1
                    throw IllegalStateException("Not implemented")
                }
                if (label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val future = firstArg as ListenableJobFuture
                Results.throwOnFailure(result)
                future.settable.set(result)
                return Unit
            }
            2 -> {
                val client = thirdArg as ApiClient
                val preferences = client.prefs as SharedPreferences
                var naviOrders: List<Order> = emptyList()
                val ownOrders: List<Order>
                var error: Exception?
                var naviFailure: Exception? = null
                var loadNavi = true
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ownOrders = firstArg as List<Order>
                    error = secondArg as Exception?
                    try {
                        // On resume, a failed invites call becomes naviFailure instead of
                        // propagating, so own orders can still be returned.
                        Results.throwOnFailure(result)
                    } catch (e: Exception) {
                        naviFailure = e
                    }
                } else {
                    Results.throwOnFailure(result)
                    if (client.isUnlinked()) {
                        var orders: List<Order>
                        var ownError: Exception?
                        try {
                            val array = JSONObject(
                                client.request("GET", "orders&plate=" + URLEncoder.encode(client.getPlate(), "UTF-8"), null)
                            ).optJSONArray("orders") ?: JSONArray()
                            orders = (0 until array.length()).map {
                                Order.withCompany(ApiClient.parseOrder(client, array.getJSONObject(it)), client.getCompany(), 3932159)
                            }
                            ownError = null
                        } catch (e: Exception) {
                            ownError = e
                            orders = emptyList()
                        }
                        ownOrders = orders
                        error = ownError
                    } else {
                        error = null
                        ownOrders = emptyList()
                    }
                    // Navi orders need both an account id and an account key. Without them no
                    // invites or navi orders are requested and no navi failure can arise.
                    if (StringUtils.isBlank(client.getAccountId()) || StringUtils.isBlank(client.getAccountKey())) {
                        loadNavi = false
                    } else {
                        try {
                            // Own orders and their error are stored in the fields before
                            // suspending, because locals do not survive the suspension. The resume
                            // branch reads them back from there.
                            secondArg = error
                            firstArg = ownOrders
                            state = 1
                            // The invites result is not kept. The call only has to succeed; if it
                            // throws, naviFailure is set and the navi order fetch below is
                            // skipped.
                            if (client.getInvites(this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (e: Exception) {
                            naviFailure = e
                        }
                    }
                }
                if (loadNavi && naviFailure == null) {
                    try {
                        // The navi request is made only when the stored "naviActive" value is
                        // positive. Otherwise naviOrders stays empty without any error.
                        if (preferences.getInt("naviActive", 0) > 0) {
                            val array = JSONObject(client.naviRequest("GET", "navi_orders", null, true))
                                .optJSONArray("orders") ?: JSONArray()
                            naviOrders = (0 until array.length()).map {
                                val json = array.getJSONObject(it)
                                val order = ApiClient.parseOrder(client, json)
                                val company = json.optString("company")
                                Order.withCompany(order, company, 3407871)
                            }
                        }
                    } catch (e: Exception) {
                        naviFailure = e
                    }
                }
                // If the navi side failed but there is an own-order error, or the client is
                // unlinked, the own error (possibly null) replaces the navi failure. Example:
                // unlinked, own fetch succeeded, invites failed: error ends up null, and the own
                // orders come back without any exception.
                if (naviFailure != null) {
                    // With company orders, their own error is the one that counts.
                    if (error != null || client.isUnlinked()) {
                        naviFailure = error
                    }
                    error = naviFailure
                }
                // An error is thrown only when both lists are empty. If either list has orders,
                // they are returned and the error is dropped.
                if (ownOrders.isEmpty() && naviOrders.isEmpty() && error != null) {
                    throw error
                }
                // This is rewritten on every load with the ids of the navi orders just loaded. It
                // becomes an empty set when none were loaded, including when the navi fetch failed
                // or was skipped.
                preferences.edit().putStringSet("naviOrders", naviOrders.map { it.id }.toSet()).apply()
                // Own and navi orders are merged and ordered by three selectors in turn. Later
                // selectors only break ties left by earlier ones.
                return (ownOrders + naviOrders).sortedWith(compareBy(OrderSelector(5), OrderSelector(6), OrderSelector(7)))
            }
            3 -> {
                val action = secondArg as NotificationAction
                val activity = firstArg as MainActivity
                val label = state
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) {
                    Results.throwOnFailure(result)
                }
                try {
                    val orders: Any?
                    if (label == 0) {
                        val dispatch = activity.dispatch
                        state = 1
                        orders = dispatch.getOrders(this)
                        if (orders === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        Results.throwOnFailure(result)
                        orders = result
                    }
                    val orderId = thirdArg as String
                    // The order is looked up again in a fresh order list, so an order removed
                    // since the notification was posted gets a message instead of an action.
                    val order = (orders as Iterable<Order>).firstOrNull { it.id == orderId }
                    if (order == null) {
                        activity.showMessage(Strings.translate("Auftrag nicht mehr vorhanden"))
                        return Unit
                    }
                    if (action.action == "accept") {
                        activity.acceptOrder(order)
                        return Unit
                    }
                    if (action.action == "decline") {
                        activity.declineOrder(order)
                        return Unit
                    }
                    // Any action other than "accept" or "decline" opens the order.
                    activity.openOrder(order)
                    return Unit
                } catch (e: Exception) {
                    // The exception's own message is preferred and the generic text is only a
                    // fallback.
                    activity.showMessage(e.message ?: Strings.translate("Keine Verbindung zur Spedition"))
                }
                return Unit
            }
            4 -> {
                val points = (thirdArg as Route).points
                val activity = secondArg as MainActivity
                val label = state
                if (label != 0 && label != 1 && label != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) {
                    Results.throwOnFailure(result)
                }
                try {
                    val fixed: List<SpeedCamera>
                    val mobile: Any?
                    if (label == 2) {
                        fixed = firstArg as List<SpeedCamera>
                        Results.throwOnFailure(result)
                        mobile = result
                    } else {
                        val found: Any?
                        if (label == 0) {
                            val service = activity.cameraService
                            state = 1
                            found = BuildersKt.withContext(ScopeHolder.main, CameraQuery(points, service, null, 0), this)
                            if (found === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            Results.throwOnFailure(result)
                            found = result
                        }
                        fixed = found as List<SpeedCamera>
                        val lats = points.map { it.lat }
                        val lons = points.map { it.lon }
                        val service = activity.cameraService
                        // Mobile cameras are searched in the route's bounding box plus a small margin.
                        val south = lats.min() - 0.02
                        val west = lons.min() - 0.02
                        val north = lats.max() + 0.02
                        val east = lons.max() + 0.02
                        // The fixed cameras are kept in a field across the second suspension. The
                        // label-2 branch reads them back.
                        firstArg = fixed
                        state = 2
                        mobile = BuildersKt.withContext(
                            ScopeHolder.main,
                            MobileCameraQuery(service, null, south, west, north, east, null),
                            this
                        )
                        if (mobile === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // Cameras are keyed by id. Mobile entries are put after fixed ones, so on an
                    // id clash the mobile entry wins.
                    for (camera in fixed + (mobile as List<SpeedCamera>)) {
                        activity.speedCameras.put(camera.id, camera)
                    }
                    activity.refreshCameras(true)
                    return Unit
                } catch (e: Exception) {
                    // Cancellation ends silently, while any other failure shows a message.
                    if (e !is CancellationException) {
                        activity.showMessage(Strings.translate("Blitzerdaten nicht verfügbar"))
                    }
                }
                return Unit
            }
            5 -> {
                val orderName = thirdArg as String
                val activity = firstArg as MainActivity
                val order = secondArg as Order
                val label = state
                if (label != 0 && label != 1 && label != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) {
                    Results.throwOnFailure(result)
                }
                try {
                    val decoded: Any?
                    if (label == 2) {
                        Results.throwOnFailure(result)
                        decoded = result
                    } else {
                        val bytes: Any?
                        if (label == 0) {
                            val dispatch = activity.dispatch
                            val orderId = order.id
                            state = 1
                            bytes = BuildersKt.withContext(ScopeHolder.main, OrderImageFetch(dispatch, orderId, null, 0), this)
                            if (bytes === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            Results.throwOnFailure(result)
                            bytes = result
                        }
                        val decoder = BitmapDecoder(bytes as ByteArray, null, 0)
                        state = 2
                        decoded = BuildersKt.withContext(CoroutineDispatchers.defaultDispatcher, decoder, this)
                        if (decoded === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // A null decode result counts as a damaged picture and goes through the same
                    // fallback as a failed fetch.
                    val bitmap = decoded as Bitmap?
                        ?: throw AppException(Strings.translate("Auftragsbild ist beschädigt"), 0)
                    // Runs text recognition on the order picture; the listeners handle the outcome.
                    val scanner = TextScannerFactory.create(TextScannerOptions.DEFAULT)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val image = ScanImage(bitmap)
                    ScanImage.logCreation(
                        -1, 1, elapsedRealtime, bitmap.height, bitmap.width,
                        bitmap.allocationByteCount, 0
                    )
                    val task = scanner.process(image)
                    val onText = OrderTextCallback(activity, order, orderName, 1)
                    val successListener = ListenerAdapter(14, onText)
                    val executor = TaskExecutorHolder.mainThread
                    // Both listeners run on the main-thread executor, because they update the
                    // activity.
                    task.addOnSuccessListener(executor, successListener)
                    val onFailure = OrderScanFailureListener(activity, order, orderName)
                    task.listenerQueue.add(FailureListenerEntry(executor, onFailure))
                    task.flush()
                    return Unit
                } catch (e: Exception) {
                    activity.showMessage(e.message ?: Strings.translate("Auftragsbild nicht verfügbar"))
                    activity.startNavigation(
                        Place(order.address),
                        order.id,
                        orderName,
                        Strings.translate("Adresse zum Auftrag")
                    )
                }
                return Unit
            }
            6 -> {
                val status = thirdArg as String
                val activity = firstArg as MainActivity
                val label = state
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) {
                    Results.throwOnFailure(result)
                }
                try {
                    if (label == 0) {
                        val dispatch = activity.dispatch
                        val orderId = secondArg as String
                        val position = activity.lastLocation
                        state = 1
                        if (dispatch.sendStatus(orderId, status, position, "", this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        Results.throwOnFailure(result)
                    }
                    return Unit
                } catch (e: Exception) {
                    activity.showMessage(Strings.translate("Status „{0}“ nicht gesendet: {1}", status, e.message))
                }
                return Unit
            }
            7 -> {
                val label = state
                if (label != 0 && label != 1 && label != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) {
                    Results.throwOnFailure(result)
                }
                // The preview is optional, so any failure leaves the view unchanged.
                try {
                    val decoded: Any?
                    if (label == 2) {
                        Results.throwOnFailure(result)
                        decoded = result
                    } else {
                        val bytes: Any?
                        if (label == 0) {
                            val dispatch = (firstArg as MainActivity).dispatch
                            val orderId = (secondArg as Order).id
                            state = 1
                            bytes = BuildersKt.withContext(ScopeHolder.main, OrderImageFetch(dispatch, orderId, null, 0), this)
                            if (bytes === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            Results.throwOnFailure(result)
                            bytes = result
                        }
                        val decoder = BitmapDecoder(bytes as ByteArray, null, 1)
                        state = 2
                        decoded = BuildersKt.withContext(CoroutineDispatchers.defaultDispatcher, decoder, this)
                        if (decoded === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    val bitmap = decoded as Bitmap?
                    if (bitmap != null) {
                        (thirdArg as ImageView).setImageBitmap(bitmap)
                    }
                } catch (e: Exception) {
                }
                return Unit
            }
            8 -> {
                val client = firstArg as ApiClient
                val label = state
                var invites: Any? = result
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        // Every failure in this body ends it silently, including registration, the
                        // invites call and an unexpected result type.
                        try {
                            Results.throwOnFailure(result)
                        } catch (e: Exception) {
                            return Unit
                        }
                    } else {
                        Results.throwOnFailure(result)
                    }
                } else {
                    Results.throwOnFailure(result)
                    // An account is registered first when no id exists. After resuming from that,
                    // the body falls through to the invites call.
                    if (StringUtils.isBlank(client.getAccountId())) {
                        state = 1
                        if (BuildersKt.withContext(ScopeHolder.main, AccountRegistration(client, null, 0), this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                if (label != 2) {
                    try {
                        state = 2
                        invites = client.getInvites(this)
                        if (invites === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } catch (e: Exception) {
                        return Unit
                    }
                }
                val list = try {
                    invites as List<Invite>
                } catch (e: Exception) {
                    return Unit
                }
                // Only pending invites whose id, as a string, is not in "seenInvites" qualify. At
                // most one dialog is shown, for the first such invite.
                val pending = list.filter { invite ->
                    if (invite.status == "pending") {
                        val preferences = client.prefs as SharedPreferences
                        val seen = preferences.getStringSet("seenInvites", emptySet()) ?: emptySet()
                        !seen.contains(invite.id.toString())
                    } else {
                        false
                    }
                }
                val invite = pending.firstOrNull()
                if (invite != null) {
                    UiUtils.showInviteDialog(secondArg as BaseActivity, client, invite, thirdArg as InviteHandler)
                }
                return Unit
            }
            9 -> return showCompanyPicker(result)
            10 -> {
                Results.throwOnFailure(result)
                val client = firstArg as PlaceSearchClient
                // The query is form-encoded as UTF-8, and the position bias is added only when a
                // point is given.
                val builder = StringBuilder(client.baseUrl + "/api/?q=")
                builder.append(URLEncoder.encode(secondArg as String, "UTF-8"))
                builder.append("&lang=")
                builder.append(PlaceSearchClient.language(client))
                builder.append("&limit=")
                builder.append(state)
                val near = thirdArg as GeoPoint?
                if (near != null) {
                    builder.append("&lat=")
                    builder.append(near.lat)
                    builder.append("&lon=")
                    builder.append(near.lon)
                }
                val url = builder.toString()
                val found = PlaceSearchClient.parseResults(client, PlaceSearchClient.fetch(client, url))
                return found.map { it.first as PlaceResult }
            }
            11 -> return loadCameraInfo(result)
            12 -> return activateLicense(result)
            13 -> {
                val label = state
                val lists: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(result)
                    lists = result
                } else {
                    Results.throwOnFailure(result)
                    val scope = firstArg as CoroutineScope
                    // At most 15 distinct ids are looked up in parallel.
                    val ids = (secondArg as ArrayList<String>).distinct().take(15)
                    val client = thirdArg as LookupClient
                    val jobs = ids.map { id ->
                        BuildersKt.async(scope, ScopeHolder.main, CameraQuery(client, id, null, 11), 2)
                    }
                    // The scope is released before waiting, so it is not kept alive by this
                    // coroutine during the wait.
                    firstArg = null
                    state = 1
                    lists = Awaiting.awaitAll(jobs, this)
                    if (lists === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Hits from all lookups are merged, and for a repeated id only the first hit is
                // kept.
                return (lists as Iterable<Iterable<LookupHit>>).flatten().distinctBy { it.id }
            }
            14 -> return fetchSpeedLimits(result)
            else -> {
                val spec = secondArg as WorkSpecification
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val tracker = firstArg as ConstraintsTracker
                    // Only controllers that have a constraint for this spec are tracked, and their
                    // flows are combined into one.
                    val matching = (tracker.controllers as List<ConstraintController>).filter { it.hasConstraint(spec) }
                    val flows: List<DataFlow> = matching.map { FlowSource(0, FlowLambda(it, null, 1)) }
                    val combined = FlowSource(1, flows.toList().toTypedArray())
                    val combinedFlow: DataFlow = combined
                    // Non-fusible flows are wrapped before they are collected.
                    val flow = if (combinedFlow !is FusibleFlow) FlowWrapper(combined) else combinedFlow
                    val emitter = FlowEmitter(thirdArg as ConstraintListener, spec)
                    state = 1
                    if (flow.collect(emitter, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
        }
    }
}
