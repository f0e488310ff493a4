/*
 * Runs one of several suspendable jobs behind a single class, with `kind` choosing which one. The
 * jobs fetch and merge dispatch orders, act on or open an order, load speed cameras, decode and
 * analyse order images, send a status, show invite and company dialogs, search places, activate a
 * license, run batch lookups and match speed limits. `create` copies the stored arguments into a
 * fresh task of the same kind, `invoke` calls `create` and then `invokeSuspend`, and
 * `invokeSuspend` branches on `kind`, sometimes into a private helper. Jobs that suspend use
 * `label` as a resume point: they set it before each suspending call and return
 * `COROUTINE_SUSPENDED` if that call does. They are later re-entered with the call's result,
 * reading saved locals back from `first` and `second`.
 */
package unnamed

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.SystemClock
import android.widget.ImageView
import android.widget.TextView

import androidx.work.CoroutineWorker

import de.garlavia.app.MainActivity
import de.garlavia.app.SettingsActivity
import de.garlavia.app.SetupActivity

import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CancellationException

import org.json.JSONArray
import org.json.JSONObject

/**
 * Suspend lambda shared by several call sites: [kind] selects the body that [invokeSuspend] runs,
 * [label] holds the resume point (or a plain int argument for kinds 10 and 14).
 */
class CoroutineTask : rg1, x90 {
    /**
     * Fixed at construction. Values 0 to 14 each pick a branch in `create` and `invokeSuspend`,
     * and any other value takes the else branch, which `create` rebuilds as kind 15.
     */
    val kind: Int
    /**
     * Starts at 0, meaning first entry. Suspending kinds set it to 1 or 2 just before a suspending
     * call, and a value a kind does not expect makes `invokeSuspend` throw
     * `IllegalStateException`. Kinds 10 and 14 never assign it, so their integer argument
     * survives.
     */
    var label: Int = 0
    /**
     * `first` and `second` hold constructor arguments and, for some kinds, locals saved across a
     * suspension, such as the own-order list and its error in kind 2 or the route cameras in kind
     * 4. Some branches set `first` to null before suspending when their resume path no longer
     * reads it.
     */
    var first: Any? = null
    var second: Any? = null
    /**
     * `third` is never reassigned after construction. `invokeSuspend` reads it into `any` as the
     * main per-kind argument.
     */
    val third: Any?

    constructor(
        pointCount: Int,
        polyline: String?,
        costing: String?,
        client: ValhallaClient?,
        completion: ps?
    ) : super(2, completion) {
        // The point count goes into `label`. `fetchSpeedLimits` reads it back and never writes
        // `label`.
        kind = 14
        label = pointCount
        first = polyline
        second = costing
        third = client
    }

    /**
     * Place search (kind 10): `limit` is kept in `label`, and the optional `near` position in
     * `third` later adds lat/lon parameters to the query.
     */
    constructor(
        client: PlaceSearchClient,
        query: String,
        limit: Int,
        near: LatLon?,
        completion: ps?
    ) : super(2, completion) {
        kind = 10
        first = client
        second = query
        label = limit
        third = near
    }

    /**
     * Kind 2 needs only the dispatch client. `first` and `second` start null and receive the
     * own-order list and its error before the invite fetch may suspend.
     */
    constructor(dispatch: DispatchClient, completion: ps?) : super(2, completion) {
        kind = 2
        third = dispatch
    }

    /**
     * Used where `first` starts null. Kinds 0 and 13 store the scope there in `create`, and kinds
     * 4 and 12 fill it during the run before suspending.
     */
    constructor(
        secondValue: Any?,
        thirdValue: Any?,
        completion: ps?,
        kind: Int
    ) : super(2, completion) {
        this.kind = kind
        second = secondValue
        third = thirdValue
    }

    constructor(
        firstValue: Any?,
        secondValue: Any?,
        thirdValue: Any?,
        completion: ps?,
        kind: Int
    ) : super(2, completion) {
        this.kind = kind
        first = firstValue
        second = secondValue
        third = thirdValue
    }

    /**
     * Builds the search URL from the client's base URL, the URL-encoded query in `second`, the
     * client language, the limit in `label` and, if present, the coordinates in `third`. It
     * fetches that URL, parses it and returns the places in result order. Example: query "main
     * street", limit 5, no location gives base + "/api/?q=main+street&lang=…&limit=5", since
     * `URLEncoder` turns a space into '+'.
     */
    private fun searchPlaces(result: Any?): Any {
        k53.b(result)
        val client = first as PlaceSearchClient
        val builder =
            StringBuilder(client.baseUrl + "/api/?q=").also { builder ->
                builder.append(URLEncoder.encode(second as String, "UTF-8"))
                builder.append("&lang=")
                builder.append(PlaceSearchClient.language(client))
                builder.append("&limit=")
                builder.append(label)
                (third as LatLon?)?.let { location ->
                    builder.append("&lat=")
                    builder.append(location.lat)
                    builder.append("&lon=")
                    builder.append(location.lon)
                }
            }
        val url = builder.toString()
        // Nothing here catches exceptions, so a failing fetch or parse propagates out of
        // `invokeSuspend` to the caller.
        val pairs = PlaceSearchClient.parseResults(client, PlaceSearchClient.fetch(client, url))
        val places = ArrayList<Place>(ao.j(pairs))
        val size = pairs.size
        var index = 0
        while (index < size) {
            val pair = pairs[index]
            ++index
            // Each element is cast to `vz0` and its `J` to `Place`; any other shape throws
            // `ClassCastException`.
            places.add((pair as vz0).J as Place)
        }
        return places
    }

    /**
     * Counts fixed and mobile cameras around a point on a background call, then writes a summary
     * text to the alert held in `third`. It has one suspension point, at `label` 1.
     */
    private fun loadCameraSummary(result: Any?): Any {
        val alert = (third as w3).O
        val state = label
        var outcome = result
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            k53.b(result)
        }
        try {
            if (state != 0) {
                // The resumed result is checked by `k53.b` inside the try, so anything it throws
                // ends in the catch and shows the retry message instead of escaping.
                k53.b(result)
            } else {
                val cameras = (first as SettingsActivity).cameras
                val center = second as LatLon
                // `label` is set before `ej2.c` runs `NearbyCameraCount`, so a later resume enters
                // through the branch above with the counts as `result`.
                label = 1
                outcome =
                    ej2.c(
                        fv.L,
                        NearbyCameraCount(center, cameras, null),
                        this,
                    )
                if (outcome === lt.COROUTINE_SUSPENDED) {
                    return lt.COROUTINE_SUSPENDED
                }
            }
            val counts = outcome as vz0
            // `J` and `K` of the `vz0` pair are read as the fixed and mobile counts. They are cast
            // to `Number` and converted with `toInt()`.
            val fixedCount = (counts.J as Number).toInt()
            val mobileCount = (counts.K as Number).toInt()
            // The heading always uses 10 km. A note follows the counts: with, say, 0 fixed and 4
            // mobile cameras, the note explaining missing map data is chosen; with any nonzero
            // fixed count, the note about route warnings is chosen.
            var text = Strings.tr("Im Umkreis von {0} km:", 10)
            text += "\n\n📷 " + Strings.tr("{0} feste Blitzer (OpenStreetMap)", fixedCount)
            text += "\n📸 " + Strings.tr("{0} gemeldete mobile Blitzer", mobileCount)
            text += "\n\n" + (
                    if (fixedCount == 0)
                        Strings.tr("0 feste Blitzer ist meist eine Datengrenze, kein App-Fehler: Die freien OpenStreetMap-Daten sind oft lückenhaft (keine kommerzielle Blitzer-Datenbank).")
                    else
                        Strings.tr("Der Warner lädt diese Blitzer entlang deiner Route und warnt während der Fahrt (wenn eingeschaltet).")
                    )
            // The text is stored in `alert.e` and, only when `alert.v` exists, shown in it. The
            // error path below writes both the same way, so they stay in step.
            alert.e = text
            alert.v?.text = text
        } catch (e: Exception) {
            val text = Strings.tr("Blitzer konnten nicht abgefragt werden – Internet prüfen und erneut versuchen.")
            alert.e = text
            alert.v?.text = text
        }
        return wm1.a
    }

    /**
     * Registers the device, then, if a license key and an account are present, activates the
     * license, and finally moves setup on to the tracking step. Suspension points are `register`
     * (`label` 1) and `SetupActivity.activateLicense` (`label` 2). Any exception colours the
     * status view from a resource and shows the connection error.
     */
    private fun activateLicense(result: Any?): Any {
        val view = third as TextView
        val activity = second as SetupActivity
        val suspended = lt.COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            if (state != 1 && state != 2) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            k53.b(result)
        }
        try {
            if (state != 2) {
                val target: SetupActivity
                var registered = result
                if (state == 1) {
                    target = first as SetupActivity
                    k53.b(result)
                } else {
                    val dispatch = activity.dispatch
                    val canTrack = UiHelper.canTrack(activity)
                    // The version sent to `register` falls back to "?" when the package lookup
                    // throws or `versionName` is null.
                    var version = "?"
                    try {
                        val versionName =
                            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
                        if (versionName != null) {
                            version = versionName
                        }
                    } catch (e: Exception) {
                    }
                    // The activity is saved in `first` before suspending because the resume branch
                    // for `label` 1 reads it back as `target`.
                    first = activity
                    label = 1
                    registered = dispatch.register(canTrack, version, this)
                    if (registered === suspended) {
                        return suspended
                    }
                    target = activity
                }
                // The registration result must be a `String`; anything else throws
                // `ClassCastException` and lands in the catch.
                target.deviceToken = registered as String
                // Activation runs only when the `ye1.y` check on the license key is false and
                // `Account.isConfigured()` holds; otherwise control goes straight to
                // `finishActivation`.
                if (!ye1.y(activity.licenseKey) && Account.isConfigured()) {
                    view.setTextColor(js.a(activity, 2131034892))
                    view.text = Strings.tr("Lizenz wird aktiviert …")
                    // `first` is cleared and `label` set to 2, so a resume skips the registration
                    // block, checks the result at the else branch and then finishes.
                    first = null
                    label = 2
                    if (SetupActivity.activateLicense(activity, this) === suspended) {
                        return suspended
                    }
                }
            } else {
                k53.b(result)
            }
            return finishActivation(activity)
        } catch (e: Exception) {
            // On failure the method returns without calling `finishActivation`, so setup stays on
            // the current step with the error text shown; a null message leaves the placeholder
            // empty.
            view.setTextColor(js.a(activity, 2131034223))
            val message = e.message
            view.text = Strings.tr("Verbindung fehlgeschlagen: {0}", message ?: "")
            return wm1.a
        }
    }

    /**
     * Shared end of every successful path in `activateLicense`: shows the tracking setup step and
     * returns `unit`.
     */
    private fun finishActivation(activity: SetupActivity): Any {
        activity.showStep(SetupStep.TRACKING)
        return wm1.a
    }

    /**
     * Starts one background call per name derived from the list in `second`, waits for all of them
     * through `bj2.a`, then returns their items with duplicate keys removed. It has one suspension
     * point, at `label` 1.
     */
    private fun distinctById(result: Any?): Any {
        val scope = first as kt
        val state = label
        var outcome = result
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            k53.b(result)
        } else {
            k53.b(result)
            // The names come from `yn.o` and `yn.F` applied to the list with 15; their exact
            // shaping is defined there.
            val names = yn.F(yn.o(second as ArrayList<*>), 15)
            val client = third as BatchClient
            val requests = ArrayList<Any?>(ao.j(names))
            for (name in names as Iterable<String>) {
                // Each `ej2.a` call is started in the scope stored in `first`, with `fv.L`,
                // running `BackgroundCall` for one name with the client from `third`. The returned
                // handles are gathered in `requests`.
                requests.add(ej2.a(scope, fv.L, BackgroundCall(client, name, null, 9), 2))
            }
            // The resume path does not read the scope, so `first` is cleared before possibly
            // suspending.
            first = null
            label = 1
            outcome = bj2.a(requests, this)
            if (outcome === lt.COROUTINE_SUSPENDED) {
                return lt.COROUTINE_SUSPENDED
            }
        }
        // On both the direct and the resumed path the `result` is treated as an `Iterable` of
        // groups.
        return distinctResult(outcome as Iterable<*>)
    }

    /**
     * Collects every group into one list through `fo.k`, then keeps only the first item for each
     * `BatchItem.key`. Example: items with keys a, b, a, c give a, b, c in that order.
     */
    private fun distinctResult(iterable: Iterable<*>): Any {
        val flattened = ArrayList<Any?>()
        for (group in iterable) {
            fo.k(flattened, group as Iterable<*>)
        }
        val seenKeys = HashSet<Any?>()
        val unique = ArrayList<Any?>()
        for (item in flattened) {
            // `HashSet.add` returns false for a key already seen, which is what drops later
            // duplicates.
            if (seenKeys.add((item as BatchItem).key)) {
                unique.add(item)
            }
        }
        return unique
    }

    /** Map-matches the polyline and spreads each edge's speed limit over its shape points. */
    private fun fetchSpeedLimits(result: Any?): Any {
        k53.b(result)
        // `limits` has one slot per shape point, all 0 until an edge covers them. With fewer than
        // 2 points, or when the `ye1.y` check on the polyline is true, the zero array is returned
        // without a request.
        val pointCount: Int = label
        val limits = IntArray(pointCount)
        val polyline = first as String?
        if (!ye1.y(polyline) && pointCount >= 2) {
            // The request asks for edge-walk matching with the given costing and includes only the
            // speed limit and begin/end shape indices of each edge.
            val request = JSONObject()
                .put(
                    "encoded_polyline",
                    polyline
                )
                .put("shape_match", "edge_walk")
                .put("costing", second as String)
                .put(
                    "filters",
                    JSONObject().put(
                        "attributes",
                        JSONArray()
                            .put("edge.speed_limit")
                            .put("edge.begin_shape_index")
                            .put("edge.end_shape_index")
                    ).put("action", "include")
                )

            val url = (third as ValhallaClient).baseUrl + "/trace_attributes"
            val body: String = request.toString()
            // `ValhallaClient.post` is not wrapped in a try here, so network or JSON errors
            // propagate to the caller.
            val response = ValhallaClient.post(url, body)
            // A response without "edges" becomes an empty array, which leaves every limit at 0.
            val edges = JSONObject(response).optJSONArray("edges") ?: JSONArray()
            val length = edges.length()
            for (index in 0 until length) {
                val edge = edges.getJSONObject(index)
                val limit = edge.optInt("speed_limit", 0)
                // Limits of 0 (missing) and above 200 are skipped, so those points keep 0.
                if (limit > 0 && limit <= 200) {
                    var begin = edge.optInt("begin_shape_index", -1)
                    val end = edge.optInt("end_shape_index", -1)
                    // Begin must be at least 0 and below end; the default -1 fails this. Example:
                    // with 5 points, an edge from 1 to 3 with limit 50 sets slots 1 and 2 (end is
                    // exclusive), and an edge from 3 to 8 is clamped to slots 3 and 4.
                    if (begin in 0..<end) {
                        val stop = Math.min(end, pointCount)
                        while (begin < stop) {
                            limits[begin] = limit
                            begin++
                        }
                    }
                }
            }
        }
        return limits
    }

    /**
     * Builds a new task of the same kind from this task's stored values, with the given completion
     * and a fresh `label` of 0 (except kinds 10 and 14, which copy `label` as their argument).
     * Kinds 0 and 13 also put `obj`, the scope passed by `invoke`, into `first`.
     */
    override fun create(obj: Any?, completion: ps?): ps =
        when (kind) {
            0 -> CoroutineTask(second as p50, third as sf, completion, 0).also { it.first = obj }

            1 -> CoroutineTask(second as mh0, third as CoroutineWorker, completion, 1)

            2 -> CoroutineTask(third as DispatchClient, completion)

            3 -> CoroutineTask(
                first as MainActivity,
                second as OrderAction,
                third as String,
                completion,
                3
            )

            4 -> CoroutineTask(
                second as MainActivity,
                third as Route,
                completion,
                4
            )

            5 -> CoroutineTask(
                first as MainActivity,
                second as Order,
                third as String,
                completion,
                5
            )

            6 -> CoroutineTask(
                first as MainActivity,
                second as String,
                third as String,
                completion,
                6
            )

            7 -> CoroutineTask(
                first as MainActivity,
                second as Order,
                third as ImageView,
                completion,
                7
            )

            8 -> CoroutineTask(
                first as DispatchClient,
                second as l5,
                third as h90,
                completion,
                8
            )

            9 -> CoroutineTask(
                first as DispatchClient,
                second as l5,
                third as cz0,
                completion,
                9
            )

            // For kind 10 the limit is passed on from `label`; the constructor stores it there
            // again.
            10 -> CoroutineTask(
                first as PlaceSearchClient,
                second as String,
                label,
                third as LatLon?,
                completion
            )

            11 -> CoroutineTask(
                first as SettingsActivity,
                second as LatLon,
                third as w3,
                completion,
                11
            )

            12 -> CoroutineTask(
                second as SetupActivity,
                third as TextView,
                completion,
                12
            )

            13 -> CoroutineTask(
                second as ArrayList<*>,
                third as BatchClient,
                completion,
                13
            ).also { it.first = obj }

            // For kind 14 the point count is passed on from `label` in the same way.
            14 -> CoroutineTask(
                label,
                first as String?,
                second as String?,
                third as ValhallaClient?,
                completion
            )

            else -> CoroutineTask(first as vh0, second as hv1, third as by0, completion, 15)
        }

    /**
     * Casts its arguments to `kt` and `ps`, builds a fresh task through `create` and starts it
     * with `unit` as the first result, so a first entry always sees `label` 0.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val coroutineScope = scope as kt
        val continuation = completion as ps
        val task = create(coroutineScope, continuation) as CoroutineTask
        val unit = wm1.a
        // For kind 1 the value from `invokeSuspend` is discarded and `unit` is returned, even when
        // the task suspended.
        if (kind == 1) {
            task.invokeSuspend(unit)
            return unit
        }
        return task.invokeSuspend(unit)
    }

    /**
     * Dispatches on `kind`. Each inline branch follows the same pattern: `label` 0 checks `result`
     * with `k53.b` and starts work, each higher `label` resumes after the matching suspending
     * call, and any other `label` throws `IllegalStateException`. Kinds 10 to 14 delegate to the
     * helpers above.
     */
    override fun invokeSuspend(result: Any?): Any? {
        // `empty` is used below as the fallback list for failed or skipped fetches in kinds 2 and
        // 9.
        val empty: List<*> = m10.J
        val unit: Any = wm1.a
        val coroutineSuspended: Any = lt.COROUTINE_SUSPENDED
        val any = third
        when (kind) {
            0 -> {
                val state: Int = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    k53.b(result)
                } else {
                    k53.b(result)
                    val scope = first as kt
                    val flow = second as p50
                    val source = any as sf
                    // Kind 0 builds a producer `v11` on the context `do2.b` derives from the
                    // stored scope, with a channel from `zj2.a`. It starts block `fm` over the
                    // `sf` source in `third` with `nt.ATOMIC`, then passes the flow in `second`
                    // and the producer to `nr2.a`, resuming at `label` 1.
                    val block = fm(source, null, 0)
                    val channel = zj2.a(-2, qe.SUSPEND, 4)
                    val context = do2.b(scope, k10.J)
                    val producer = v11(context, channel)
                    producer.Z(nt.ATOMIC, producer, block)
                    label = 1
                    val emitted = nr2.a(flow, producer, true, this)
                    if (emitted == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
            }

            1 -> {
                val state: Int = label
                if (state == 0) {
                    k53.b(result)
                    first = second as mh0
                    label = 1
                    throw IllegalStateException("Not implemented")
                }
                // On resume with `label` 1, `result` is handed to `J.i` of the `mh0` saved in
                // `first`.
                if (state == 1) {
                    val future = first as mh0
                    k53.b(result)
                    future.J.i(result)
                    return unit
                }
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }

            // Kind 2 loads the truck's own orders (when paired) and, if account id and token are
            // set, fetches invites and then navi orders (when "naviActive" is above 0). It stores
            // the navi ids and returns both lists through `finishOrders`. It suspends at most
            // once, in `fetchInvites`.
            2 -> {
                val dispatch = any as DispatchClient
                val sharedPreferences = dispatch.prefs as SharedPreferences
                val state: Int = label
                var ownOrders: List<*> = empty
                var exc: Exception? = null
                var naviOrders: List<*> = empty
                var failure: Exception? = null
                var skipNavi = false
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // The own orders and their error were saved before the invite fetch suspended;
                    // a failed invite result is recorded as `failure`, which later skips the navi
                    // fetch.
                    ownOrders = first as List<*>
                    exc = second as Exception?
                    try {
                        k53.b(result)
                    } catch (e: Exception) {
                        failure = e
                    }
                } else {
                    k53.b(result)
                    if (dispatch.isPaired()) {
                        var fetchError: Exception?
                        try {
                            // Own orders are requested with the URL-encoded plate; any failure is
                            // kept in `exc` with an empty list, so navi orders can still be
                            // loaded.
                            val jSONObject = JSONObject(
                                dispatch.request(
                                    "GET",
                                    "orders&plate=" + URLEncoder.encode(dispatch.plate(), "UTF-8"),
                                    null
                                )
                            )
                            val array = jSONObject.optJSONArray("orders") ?: JSONArray()
                            val range = u43.e(0, array.length())
                            val parsed = ArrayList<Any?>(ao.j(range))
                            ownOrders = parsed
                            val it = range.iterator()
                            while ((it as mg0).L) {
                                val jsonObject = array.getJSONObject(it.nextInt())
                                // Each own order is tagged with the client's company name; the
                                // flag value passed to `withCompany` differs from the one used for
                                // navi orders below.
                                parsed.add(
                                    Order.withCompany(
                                        DispatchClient.parseOrder(dispatch, jsonObject),
                                        dispatch.companyName(),
                                        786431
                                    )
                                )
                            }
                            fetchError = null
                        } catch (e: Exception) {
                            fetchError = e
                            ownOrders = empty
                        }
                        exc = fetchError
                    } else {
                        ownOrders = empty
                        exc = null
                    }
                    // Without an account id or token the invite and navi fetches are both skipped.
                    if (ye1.y(dispatch.accountId()) || ye1.y(dispatch.accountToken())) {
                        skipNavi = true
                    } else {
                        try {
                            // The own-order list and its error are saved into `first` and `second`
                            // before `label` becomes 1, since a resume restores locals only from
                            // these fields.
                            second = exc
                            first = ownOrders
                            label = 1
                            // The invite list returned here is not used in this branch; only a
                            // thrown error matters, which goes to `failure`.
                            if (dispatch.fetchInvites(this) == coroutineSuspended) {
                                return coroutineSuspended
                            }
                        } catch (e: Exception) {
                            failure = e
                        }
                    }
                }
                if (!skipNavi && failure == null) {
                    try {
                        // Navi orders are fetched only when the stored "naviActive" count is above
                        // 0; otherwise `naviOrders` stays `empty`.
                        if (sharedPreferences.getInt("naviActive", 0) > 0) {
                            val array = JSONObject(dispatch.authRequest("GET", "navi_orders", null, true))
                                .optJSONArray("orders") ?: JSONArray()
                            val range = u43.e(0, array.length())
                            val parsed = ArrayList<Any?>(ao.j(range))
                            val it = range.iterator()
                            while ((it as mg0).L) {
                                val jsonObject = array.getJSONObject(it.nextInt())
                                val order = DispatchClient.parseOrder(dispatch, jsonObject)
                                val company = jsonObject.optString("company")
                                // Navi orders take the company name from each JSON object rather
                                // than from the client.
                                parsed.add(Order.withCompany(order, company, 262143))
                            }
                            naviOrders = parsed
                        }
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                if (failure != null) {
                    // The own-order error wins if present. When not paired, the invite/navi
                    // `failure` becomes the error; when paired without an own-order error,
                    // `failure` is dropped and the loaded lists are returned.
                    exc = if (exc != null || dispatch.isPaired()) exc else failure
                }
                return finishOrders(sharedPreferences, ownOrders, naviOrders, exc)
            }

            // Kind 3 reloads orders, finds the one whose id equals `third` and accepts, declines
            // or opens it depending on the `OrderAction`. It suspends once, in `fetchOrders`.
            3 -> {
                val orderAction = second as OrderAction
                val mainActivity = first as MainActivity
                val state: Int = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    k53.b(result)
                }
                try {
                    val fetched: Any?
                    if (state != 0) {
                        // As in kind 11, the resumed result is checked inside the try, so a failed
                        // fetch shows the connection message.
                        k53.b(result)
                        fetched = result
                    } else {
                        val dispatch = mainActivity.dispatch
                        label = 1
                        fetched = dispatch.fetchOrders(this)
                        if (fetched == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    }
                    val orders = fetched as Iterable<*>
                    val orderId = any as String
                    val element: Any?
                    val iterator = orders.iterator()
                    // Linear search that stops at the first order whose id matches; with no match
                    // `element` is null.
                    while (true) {
                        if (!iterator.hasNext()) {
                            element = null
                            break
                        } else {
                            val candidate = iterator.next()
                            if ((candidate as Order).id == orderId) {
                                element = candidate
                                break
                            }
                        }
                    }
                    val order = element as Order?
                    if (order == null) {
                        val text = Strings.tr("Auftrag nicht mehr vorhanden")
                        mainActivity.showMessage(text)
                        return unit
                    }
                    // Any action other than "accept" or "decline" opens the order.
                    if (orderAction.action == "accept") {
                        mainActivity.acceptOrder(order)
                        return unit
                    } else if (orderAction.action == "decline") {
                        mainActivity.declineOrder(order)
                        return unit
                    } else {
                        mainActivity.openOrder(order)
                        return unit
                    }
                } catch (e: Exception) {
                    val message = e.message
                    // A null exception message falls back to the no-connection text.
                    mainActivity.showMessage(message ?: Strings.tr("Keine Verbindung zur Spedition"))
                    return unit
                }
            }

            // Kind 4 loads cameras along the route's points, then cameras in a box around the
            // route, and stores both in the activity's camera map before refreshing the display.
            // Suspension points are `label` 1 (route query) and `label` 2 (area query).
            4 -> {
                val points = (any as Route).points
                val mainActivity = second as MainActivity
                val state: Int = label
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    k53.b(result)
                }
                try {
                    val routeCameras: List<*>
                    val areaCameras: Any?
                    if (state == 2) {
                        // The route cameras were saved in `first` before the area query suspended.
                        routeCameras = first as List<*>
                        k53.b(result)
                        areaCameras = result
                    } else {
                        val found: Any?
                        if (state == 1) {
                            k53.b(result)
                            found = result
                        } else {
                            val cameraService = mainActivity.cameraService
                            label = 1
                            found = ej2.c(fv.L, BackgroundCall(points, cameraService, null, 0), this)
                            if (found == coroutineSuspended) {
                                return coroutineSuspended
                            }
                        }
                        routeCameras = found as List<*>
                        // Latitudes and longitudes are copied into two lists so `yn.A` and `yn.z`
                        // can be applied to each coordinate separately.
                        val lats = ArrayList<Double>(ao.j(points))
                        for (point in points as Iterable<LatLon>) {
                            lats.add(point.lat)
                        }
                        val lons = ArrayList<Double>(ao.j(points))
                        for (point in points as Iterable<LatLon>) {
                            lons.add(point.lon)
                        }
                        val cameraService = mainActivity.cameraService
                        // The box takes the `yn.A` values minus 0.02 and the `yn.z` values plus
                        // 0.02. Example: if `yn.A` gives 52.50 for the latitudes, `minLat` is
                        // 52.48.
                        val minLat = yn.A(lats) - 0.02
                        val minLon = yn.A(lons) - 0.02
                        val maxLat = yn.z(lats) + 0.02
                        val maxLon = yn.z(lons) + 0.02
                        first = routeCameras
                        label = 2
                        areaCameras = ej2.c(
                            fv.L,
                            CameraAreaQuery(cameraService, null, minLat, minLon, maxLat, maxLon, null),
                            this
                        )
                        if (areaCameras == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    }
                    // Route and area results are combined with `yn.B` and each camera is stored
                    // under its id, so the same id appearing in both lists ends up under a single
                    // key.
                    val merged = yn.B(routeCameras, areaCameras as List<*>)
                    for (entry in merged) {
                        val camera = entry as SpeedCamera
                        mainActivity.speedCameras.put(camera.id, camera)
                    }
                    mainActivity.refreshCameras(true)
                    return unit
                } catch (e: Exception) {
                    // A cancellation ends the job without a message; any other exception shows the
                    // unavailable-data text.
                    if (e !is CancellationException) {
                        val text = Strings.tr("Blitzerdaten nicht verfügbar")
                        mainActivity.showMessage(text)
                    }
                    return unit
                }
            }

            // Kind 5 downloads the order image on `fv.L`, decodes it on `iy.a` and passes the
            // bitmap to `createBitmap`. It suspends at `label` 1 (download) and `label` 2
            // (decode).
            5 -> {
                val orderInfo = any as String
                val mainActivity = first as MainActivity
                val order = second as Order
                val state: Int = label
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    k53.b(result)
                }
                try {
                    if (state == 2) {
                        k53.b(result)
                        // A resume at `label` 2 carries the decoded bitmap straight to
                        // `createBitmap`, which sits inside the try so its errors reach the catch
                        // below.
                        return createBitmap(mainActivity, order, orderInfo, result as Bitmap?, unit)
                    }
                    val bytes: Any?
                    if (state == 1) {
                        k53.b(result)
                        bytes = result
                    } else {
                        val dispatch = mainActivity.dispatch
                        val orderId = order.id
                        label = 1
                        bytes = ej2.c(fv.L, DispatchCall(dispatch, orderId, null, 0), this)
                        if (bytes == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    }
                    // `label` must be 2 before `ej2.c` runs the decoder, so a resume takes the
                    // branch above.
                    val decoder = BitmapDecoder(bytes as ByteArray, null, 0)
                    label = 2
                    val bitmap = ej2.c(
                        iy.a,
                        decoder,
                        this,
                    )
                    if (bitmap == coroutineSuspended) {
                        return coroutineSuspended
                    }
                    return createBitmap(mainActivity, order, orderInfo, bitmap as Bitmap?, unit)
                } catch (e: Exception) {
                    // On any failure, including the null-bitmap error from `createBitmap`, the
                    // message is shown and the app navigates to the order's address with `third`
                    // as extra info.
                    val message = e.message
                    mainActivity.showMessage(message ?: Strings.tr("Auftragsbild nicht verfügbar"))
                    MainActivity.navigateTo(
                        mainActivity,
                        Destination(order.address, null, null, null, null, null, 126),
                        order.id,
                        any as String,
                        Strings.tr("Adresse zum Auftrag"),
                        null,
                        16
                    )
                    return unit
                }
            }

            // Kind 6 sends the status in `third` for the order id in `second`, with the last known
            // location and an empty text. It has one suspension point, at `label` 1.
            6 -> {
                val status = any as String
                val mainActivity = first as MainActivity
                val state: Int = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    k53.b(result)
                }
                try {
                    if (state != 0) {
                        // After resuming, the result is only checked; a thrown error reaches the
                        // catch and is reported.
                        k53.b(result)
                        return unit
                    }
                    val dispatch = mainActivity.dispatch
                    val orderId = second as String
                    val location = mainActivity.lastLocation
                    label = 1
                    if (dispatch.sendStatus(
                            orderId,
                            status,
                            location,
                            "",
                            this
                        ) == coroutineSuspended
                    ) {
                        return coroutineSuspended
                    }
                    return unit
                } catch (e: Exception) {
                    // The failure message names both the status and the exception message.
                    val text = Strings.tr("Status „{0}“ nicht gesendet: {1}", status, e.message)
                    mainActivity.showMessage(text)
                    return unit
                }
            }

            // Kind 7 downloads the order image, decodes it and sets it on the `ImageView` in
            // `third`. Every failure is swallowed, and a null bitmap leaves the view unchanged.
            7 -> {
                val state: Int = label
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    k53.b(result)
                }
                var bitmap: Any? = null
                try {
                    if (state == 2) {
                        k53.b(result)
                        bitmap = result
                    } else {
                        val bytes: Any?
                        if (state == 1) {
                            k53.b(result)
                            bytes = result
                        } else {
                            val dispatch = (first as MainActivity).dispatch
                            val orderId = (second as Order).id
                            label = 1
                            bytes = ej2.c(
                                fv.L,
                                DispatchCall(dispatch, orderId, null, 0),
                                this
                            )
                            if (bytes == coroutineSuspended) {
                                return coroutineSuspended
                            }
                        }
                        // `loadImageBytes` sets `label` to 2 itself, so a suspended decode resumes
                        // in the `state == 2` branch.
                        bitmap = loadImageBytes(bytes as ByteArray)
                        if (bitmap == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    }
                } catch (e: Exception) {
                    // Download or decode errors end the job silently.
                    return unit
                }
                try {
                    val image = bitmap as Bitmap?
                    if (image != null) {
                        (any as ImageView).setImageBitmap(image)
                    }
                } catch (e: Exception) {
                }
                return unit
            }

            // Kind 8 optionally runs a setup call when the `ye1.y` check on the account id is true
            // (`label` 1), fetches invites (`label` 2) and shows a dialog for one pending invite
            // not yet listed in "seenInvites".
            8 -> {
                val dispatch = first as DispatchClient
                val state: Int = label
                var invites: Any? = null
                // A resume at `label` 2 returns quietly if the result check throws; otherwise the
                // result is treated as the invite list.
                if (state == 2) {
                    try {
                        k53.b(result)
                    } catch (e: Exception) {
                        return unit
                    }
                    invites = result
                } else {
                    if (state != 0) {
                        if (state != 1) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        // After the setup call resumes, control falls through to the invite fetch.
                        k53.b(result)
                    } else {
                        k53.b(result)
                        if (ye1.y(dispatch.accountId())) {
                            label = 1
                            if (ej2.c(
                                    fv.L,
                                    DispatchSetupCall(dispatch, null, 0),
                                    this
                                ) == coroutineSuspended
                            ) {
                                return coroutineSuspended
                            }
                        }
                    }
                    try {
                        label = 2
                        invites = dispatch.fetchInvites(this)
                        if (invites == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    } catch (e: Exception) {
                        return unit
                    }
                }
                // A result that is not a `List` ends the job without a dialog.
                val inviteList = try {
                    invites as List<*>
                } catch (e: Exception) {
                    return unit
                }
                val pending = ArrayList<Any?>()
                for (entry in inviteList) {
                    val invite = entry as Invite
                    if (invite.status == "pending") {
                        val prefs = dispatch.prefs as SharedPreferences
                        // The stored set is read once per pending invite, falling back to `o10.J`
                        // when "seenInvites" is absent; an invite is kept only if its id, as a
                        // string, is not in the set.
                        var seen: Set<String> = o10.J as Set<String>
                        val stored = prefs.getStringSet("seenInvites", seen)
                        if (stored != null) {
                            seen = stored
                        }
                        if (!seen.contains(invite.id.toString())) {
                            pending.add(entry)
                        }
                    }
                }
                // Only the single invite returned by `yn.t` is shown, and nothing happens when it
                // returns null.
                val invite = yn.t(pending) as Invite?
                if (invite != null) {
                    UiHelper.showInviteDialog(second as l5, dispatch, invite, any as h90)
                }
                return unit
            }

            // Kind 9 builds a company chooser: the own company when paired, each active invite,
            // and a "nobody" entry last. It preselects an entry and shows a single-choice dialog
            // whose clicks go to `ChoiceClickListener`. It suspends once, in `fetchInvites`.
            9 -> {
                val activity = second as l5
                val dispatch = first as DispatchClient
                val state: Int = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    k53.b(result)
                }
                val activeInvites = try {
                    val fetched: Any?
                    if (state != 0) {
                        k53.b(result)
                        fetched = result
                    } else {
                        label = 1
                        fetched = dispatch.fetchInvites(this)
                        if (fetched == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    }
                    val filtered = ArrayList<Any?>()
                    for (entry in fetched as Iterable<*>) {
                        if ((entry as Invite).status == "active") {
                            filtered.add(entry)
                        }
                    }
                    filtered
                } catch (e: Exception) {
                    empty
                }
                val choices = ArrayList<CompanyChoice>()
                if (dispatch.isPaired()) {
                    val name = dispatch.companyName()
                    val ownLabel =
                        "🏠 " + (if (ye1.y(name)) Strings.tr("Eigene Firma (QR-Code)") else name)
                    choices.add(CompanyChoice(ownLabel, null, false))
                }
                for (entry in activeInvites) {
                    val invite = entry as Invite
                    choices.add(CompanyChoice("🔗 " + invite.companyName, invite, false))
                }
                choices.add(CompanyChoice("🚫 " + Strings.tr("Niemand (kein Live-Tracking)"), null, true))
                // Preselect the chosen company, else the own company, else "nobody"
                val selected = if (dispatch.selectedCompanyId() > 0L) {
                    // `indexOfFirst` gives -1 when no invite matches the stored id. Example:
                    // paired with two invites, choices are own, invite 1, invite 2, nobody; a
                    // stored id equal to invite 2's gives index 2.
                    choices.indexOfFirst { choice ->
                        val invite = choice.invite
                        invite != null && invite.id == dispatch.selectedCompanyId()
                    }
                } else if (dispatch.isPaired()) {
                    0
                } else {
                    zn.c(choices)
                }
                val builder = v3(activity)
                (builder.K as r3).d = Strings.tr("Ich fahre gerade für … (nur diese Firma sieht mich live)")

                val names = choices.map { entry -> entry.label }.toTypedArray()
                builder.h(
                    names,
                    if (selected < 0) 0 else selected,
                    ChoiceClickListener(choices, activity, dispatch, any as cz0, 5)
                )
                DialogHelper.showWithCancel("Abbrechen", arrayOf<Any>(), builder, null)
                return unit
            }

            // Kinds 10 to 14 are handled entirely in the helpers, which manage `label` themselves.
            10 -> return searchPlaces(result)
            11 -> return loadCameraSummary(result)
            12 -> return activateLicense(result)
            13 -> return distinctById(result)
            14 -> return fetchSpeedLimits(result)

            else -> {
                // Kind 15 keeps every `xq` in `tracker.K` for which `b(spec)` is true, wraps each
                // into an `sf` flow built with `fm`, and combines them with `yn.J`. It collects
                // the result into a `py` built from `third` and the spec, with one suspension
                // point at `label` 1.
                val spec = second as hv1
                val state: Int = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    k53.b(result)
                } else {
                    k53.b(result)
                    val tracker = first as vh0
                    val matching = ArrayList<xq>()
                    for (entry in tracker.K as List<*>) {
                        val controller = entry as xq
                        if (controller.b(spec)) {
                            matching.add(controller)
                        }
                    }
                    val flows = ArrayList<n50>(ao.j(matching))
                    for (controller in matching) {
                        val block = fm(controller, null, 1)
                        flows.add(sf(0, block))
                    }
                    val combined = sf(1, yn.J(flows).toTypedArray())
                    // The combined flow is wrapped in `qy` unless it is already an `nu0`.
                    val distinct: n50 = if (combined !is nu0) qy(combined) else combined
                    val collector = py(any as by0, spec)
                    label = 1
                    if (distinct.a(collector, this) == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
            }
        }
        // Kinds 0 and 15 reach this after finishing or resuming, so both end with `unit`.
        return unit
    }

    /**
     * Throws the chosen error only when both lists are empty; otherwise the error is dropped. It
     * saves the navi order ids under "naviOrders", replacing the previous set even when it is
     * empty, and returns both lists combined by `yn.B` and passed to `yn.E` with `fk2.a` of three
     * `OrderSortKey`s.
     */
    private fun finishOrders(
        prefs: SharedPreferences,
        loadedOrders: List<*>,
        previews: List<*>,
        pickFailure: Exception?,
    ): List<*> {
        if (loadedOrders.isEmpty() && previews.isEmpty() && pickFailure != null) throw pickFailure
        prefs.edit()
            .putStringSet(
                "naviOrders",
                yn.L(previews.map { (it as Order).id }),
            )
            .apply()
        return yn.E(
            yn.B(loadedOrders, previews),
            fk2.a(OrderSortKey(5), OrderSortKey(6), OrderSortKey(7))
        )
    }

    /**
     * Hands a decoded order image to the object from `t63.a(bj1.c)` and attaches
     * `OrderTextHandler` for success and `OrderTextFailureListener` for failure, both on executor
     * `ei1.a`. It returns `unit` right after attaching them.
     */
    private fun createBitmap(
        mainActivity: MainActivity,
        order: Order,
        orderInfo: String,
        bitmap: Bitmap?,
        unit: Any,
    ): Any {
        // A null bitmap throws `f5` with the damaged-image text, which the kind 5 catch turns into
        // a message plus navigation to the address.
        if (bitmap == null) {
            throw f5(Strings.tr("Auftragsbild ist beschädigt"), 0)
        }
        val recognizer = t63.a(bj1.c)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val image = eg0(bitmap)
        // The height, width and allocated byte count of this bitmap, and the elapsed time taken
        // just before, are passed to `eg0.d` together with the fixed values.
        eg0.d(-1, 1, elapsedRealtime, bitmap.height, bitmap.width, bitmap.allocationByteCount, 0)
        val task = recognizer.e(image)
        val handler = OrderTextHandler(mainActivity, order, orderInfo, 1)
        val successListener = ListenerAdapter(13, handler)
        val executor = ei1.a
        task.b(executor, successListener)
        val failureListener = rz2(executor, OrderTextFailureListener(mainActivity, order, orderInfo))
        task.b.n(failureListener)
        task.l()
        return unit
    }

    /**
     * Decodes the image bytes on `iy.a` through `ej2.c`, with this task as continuation, and
     * returns either the bitmap or `COROUTINE_SUSPENDED`.
     */
    private fun loadImageBytes(bytes: ByteArray): Any? {
        val decoder = BitmapDecoder(bytes, null, 1)
        // `label` is set before the call so a suspended decode resumes kind 7 in its `label` 2
        // branch.
        label = 2
        val result = ej2.c(
            iy.a,
            decoder,
            this,
        )
        return result
    }
}
