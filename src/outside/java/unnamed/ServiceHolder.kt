/*
 * A four-field holder whose meaning depends on the constructor or caller that filled it; every
 * method casts the untyped fields to the types it expects, so a method works only on an instance
 * prepared for it and otherwise fails at a cast. One setup builds an HTTP request: setUrl,
 * setMethod, addHeader and setHeader fill the fields, then buildRequest reads them. Other setups
 * serve as audio or video config builders, recorder callbacks, a SystemIdInfo reader and writer
 * over a WorkDatabase, an action-mode callback adapter with cached wrappers, a dependency sorter,
 * and a route planner that chains repository lookups with analysis passes.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.util.Range
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor

/**
 * The fields are public and mutable, so callers may assign them directly before calling a builder
 * method; nothing here checks their types up front.
 */
class ServiceHolder(primary: Any?, secondary: Any?, tertiary: Any?, quaternary: Any?) : z10, f40 {
    @JvmField
    var primary: Any?

    @JvmField
    var secondary: Any?

    @JvmField
    var tertiary: Any?

    @JvmField
    var quaternary: Any?

    init {
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = quaternary
    }

    /**
     * All four fields start null; buildVideoConfig reports every field still null when it is
     * called.
     */
    constructor() : this(null, null, null, null)

    /**
     * The kind selects a preset; 10 prepares the request-builder layout that setUrl, setMethod,
     * the header methods and buildRequest read.
     */
    constructor(kind: Int) : this(null, null, null, null) {
        when (kind) {
            10 -> {
                this.quaternary = LinkedHashMap<Any?, Any?>()
                // Defaulting the method means buildRequest has a method even if setMethod is never
                // called.
                this.secondary = "GET"
                this.tertiary = h81(27)
            }
            13 -> {
                this.primary = q8<Any?, Any?>()
                this.secondary = SparseArray<Any?>()
                this.tertiary = bn0<Any?>()
                this.quaternary = q8<Any?, Any?>()
            }
            else -> {
                // This branch puts an ed1 in secondary, which is the type visitDependency casts
                // secondary to.
                this.primary = y01<Any?>(10)
                this.secondary = ed1<Any?, Any?>()
                this.tertiary = ArrayList<Any?>()
                this.quaternary = HashSet<Any?>()
            }
        }
    }

    /**
     * Builds a table from the metadata list: a char array holding each entry's code point and a
     * pt0 root that every entry is inserted into.
     */
    constructor(typeface: Typeface, metadataList: ot0) : this(null, null, null, null) {
        this.quaternary = typeface
        this.primary = metadataList
        this.tertiary = pt0(1024)
        // A nonzero result plus J gives a position whose int is a relative offset to a vector; the
        // int at the vector's start is its element count. A zero result means the field is absent,
        // and the count becomes 0.
        val a: Int = metadataList.a(6)
        val size: Int
        if (a != 0) {
            val offset = a + metadataList.J
            val vector = (metadataList.M as ByteBuffer).getInt(offset) + offset
            size = (metadataList.M as ByteBuffer).getInt(vector)
        } else {
            size = 0
        }
        // Two chars per entry, because Character.toChars writes one or two UTF-16 chars per code
        // point; for example, 3 entries give 6 chars, and entry 1 writes at index 2.
        this.secondary = CharArray(size * 2)
        // This repeats the count read above, so the loop covers exactly the slots sized into the
        // char array.
        val a1: Int = metadataList.a(6)
        val count: Int
        if (a1 != 0) {
            val offset = a1 + metadataList.J
            val vector = (metadataList.M as ByteBuffer).getInt(offset) + offset
            count = (metadataList.M as ByteBuffer).getInt(vector)
        } else {
            count = 0
        }
        for (i in 0 until count) {
            val metadata = hn1(this, i)
            val item = metadata.b()
            val a2: Int = item.a(4)
            // When field 4 is absent, code point 0 is written into the entry's slot.
            Character.toChars(
                if (a2 != 0) (item.M as ByteBuffer).getInt(a2 + item.J) else 0,
                this.secondary as CharArray,
                i * 2
            )
            val item1 = metadata.b()
            val a3: Int = item1.a(16)
            val codepointsLength: Int
            if (a3 != 0) {
                val offset = a3 + item1.J
                val vector = (item1.M as ByteBuffer).getInt(offset) + offset
                codepointsLength = (item1.M as ByteBuffer).getInt(vector)
            } else {
                codepointsLength = 0
            }
            // The check receives the condition that the entry has at least one code point.
            d53.a("invalid metadata codepoint length", codepointsLength > 0)
            val root = this.tertiary as pt0
            val item2 = metadata.b()
            val a4: Int = item2.a(16)
            val length: Int
            if (a4 != 0) {
                val offset = a4 + item2.J
                val vector = (item2.M as ByteBuffer).getInt(offset) + offset
                length = (item2.M as ByteBuffer).getInt(vector)
            } else {
                length = 0
            }
            // The insertion range runs from the first to the last code-point index; for example, 3
            // code points give 0 to 2.
            root.a(metadata, 0, length - 1)
        }
    }

    /**
     * The result of the ud0 builder is stored in primary, which buildRequest requires to be
     * non-null.
     */
    fun setUrl(url: String) {
        var url = url
        // WebSocket schemes are mapped to their HTTP equivalents.
        if (url.startsWith("ws:", ignoreCase = true)) {
            val substring = url.substring(3)
            url = "http:$substring"
        } else if (url.startsWith("wss:", ignoreCase = true)) {
            url = "https:" + url.substring(4)
        }
        val udVar = ud0()
        udVar.c(null, url)
        this.primary = udVar.a()
    }

    /**
     * Handles one chunk of encoded audio and closes the chunk exactly once on every path,
     * including when an exception is thrown.
     */
    override fun a(audioData: r10) {
        val timeProvider = this.tertiary as zb
        val recorder = this.quaternary as m41
        // The chunk is closed before the error so it is not left open when the assertion
        // propagates.
        if (recorder.b0 == 3) {
            audioData.close()
            throw AssertionError("Audio is not enabled but audio encoded data is being produced.")
        }
        // While recorder.A is null, the data is not passed to J; depending on p and R, it goes to
        // S.b wrapped in pe and may trigger C, and it is then closed here.
        if (recorder.A == null) {
            if (!recorder.p) {
                recorder.S.b(pe(audioData))
                if (recorder.R != null) {
                    z23.c(3, "Recorder")
                    recorder.C(timeProvider)
                } else {
                    z23.c(3, "Recorder")
                }
            } else {
                z23.c(3, "Recorder")
            }
            audioData.close()
            return
        }
        // If J throws, a failure from close is attached to the original error as suppressed, so
        // the first cause is what propagates.
        try {
            recorder.J(audioData, timeProvider)
        } catch (e: Throwable) {
            try {
                audioData.close()
            } catch (e1: Throwable) {
                e.addSuppressed(e1)
            }
            throw e
        }
        audioData.close()
    }

    /**
     * Validates the name and value through nt2, then calls H; setHeader differs only by calling
     * P(name) before H.
     */
    fun addHeader(name: String, value: String) {
        val headers = this.tertiary as h81
        nt2.a(name)
        nt2.b(value, name)
        headers.H(name, value)
    }

    /**
     * Throws IllegalStateException when setUrl was never called; the method may still be null if
     * secondary was never set.
     */
    fun buildRequest(): z2 {
        val url: vd0? = this.primary as vd0?
        if (url == null) {
            throw IllegalStateException("url == null")
        }
        val method = this.secondary as String?
        val headers = (this.tertiary as h81).I()
        val tags = this.quaternary as LinkedHashMap<Any?, Any?>
        // The tags are copied into a new map before being wrapped, so later changes to this
        // holder's tag map do not reach the built request; with no tags, an empty map is used
        // instead.
        val immutableTags: Map<Any?, Any?> = if (tags.isEmpty()) {
            emptyMap()
        } else {
            Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        // The request body is always passed as null here.
        return z2(url, method, headers, null as x53?, immutableTags)
    }

    /**
     * Stores the listener on the recorder's G field, replacing any earlier one.
     */
    override fun d(listener: k9) {
        (this.quaternary as m41).G = listener
    }

    fun buildAudioConfig(): ja {
        var str = ""
        if (!"".isEmpty()) {
            throw IllegalStateException("Missing required properties:")
        }
        // All four fields must hold Ints; a null field fails at this cast before any validation
        // runs.
        val audioSource = this.primary as Int
        val sampleRate = this.secondary as Int
        val channelCount = this.tertiary as Int
        val audioFormat = this.quaternary as Int
        // The config object is built first but returned only when every check passes.
        val t = ja(audioSource, sampleRate, channelCount, audioFormat)
        // Each failing setting appends its name; for example, audioSource -1 and sampleRate 0 give
        // "Required settings missing or non-positive: audioSource sampleRate".
        if (audioSource == -1) {
            str = " audioSource"
        }
        if (sampleRate <= 0) {
            str = "$str sampleRate"
        }
        if (channelCount <= 0) {
            str = "$str channelCount"
        }
        if (audioFormat == -1) {
            str = "$str audioFormat"
        }
        if (!str.isEmpty()) {
            throw IllegalArgumentException("Required settings missing or non-positive:$str")
        }
        return t
    }

    /**
     * Collects the name of every null field before failing, so one exception lists all missing
     * properties; for example, only frameRate and bitrate unset gives "Missing required
     * properties: frameRate bitrate".
     */
    fun buildVideoConfig(): vc {
        var str = ""
        if ((this.primary as zw?) == null) {
            str = " qualitySelector"
        }
        if ((this.secondary as Range<*>?) == null) {
            str = "$str frameRate"
        }
        if ((this.tertiary as Range<*>?) == null) {
            str = "$str bitrate"
        }
        if ((this.quaternary as Int?) == null) {
            str = "$str aspectRatio"
        }
        if (!str.isEmpty()) {
            throw IllegalStateException("Missing required properties:$str")
        }
        // The non-null casts are reached only after all four null checks have passed.
        return vc(
            this.primary as zw,
            this.secondary as Range<Int>,
            this.tertiary as Range<Int>,
            this.quaternary as Int
        )
    }

    /**
     * Forwards the state to the consumer only while the recorder's T is null.
     */
    override fun g(recorderState: q10) {
        if ((this.quaternary as m41).T == null) {
            (this.secondary as ck).accept(recorderState)
        }
    }

    /**
     * Each call resolves all four providers again, in the order executor, store, scheduler, guard,
     * and returns a new holder built from the resolved values.
     */
    override fun get(): Any {
        val executor = (this.primary as o21).get() as Executor
        val store = (this.secondary as o21).get() as h30
        val scheduler = (this.tertiary as sv1).get() as sv1
        val guard = (this.quaternary as o21).get() as ah1
        return ServiceHolder(executor, store, scheduler, guard)
    }

    /**
     * The encoder pair L and the callback K must be non-null, or requireNonNull throws before any
     * encoder is touched.
     */
    fun release() {
        o73.a()
        val videoEncoderSession = this.secondary as zw
        o73.a()
        val encoders = Objects.requireNonNull(videoEncoderSession.L as ua?)
        val surfaceCallback = Objects.requireNonNull(videoEncoderSession.K as yk?)
        val firstEncoder = Objects.requireNonNull(encoders.a)
        // The first encoder is required; its a() runs before its e is passed to ld2.f with the
        // surface callback and tag 0.
        firstEncoder.a()
        val firstEncoder1 = Objects.requireNonNull(encoders.a)
        ld2.f(firstEncoder1.e).a(cl(surfaceCallback, 0), ik2.d())
        val secondEncoder = encoders.b
        // The second encoder is optional; when present, it goes through the same steps with a null
        // callback and tag 1.
        if (secondEncoder != null) {
            secondEncoder.a()
            ld2.f(encoders.b.e).a(cl(null, 1), ik2.d())
        }
        (this.tertiary as m4).javaClass
    }

    /**
     * Looks up the row matching both the work spec id and the generation and returns the first
     * match, or null when no row matches.
     */
    fun findSystemIdInfo(id: mv1): nh1? {
        val workSpecId = id.a
        val generation = id.b
        val workDatabase: WorkDatabase = this.primary as WorkDatabase_Impl
        val statement = g81.h(
            2,
            "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?"
        )
        // A null id is bound as SQL NULL, and in SQL a comparison "= NULL" matches no row, so a
        // null id returns null.
        if (workSpecId == null) statement.p(1) else statement.l(1, workSpecId)
        statement.E(2, generation.toLong())
        workDatabase.b()
        val cursor: Cursor = workDatabase.m(statement)
        val systemIdInfo: nh1?
        try {
            // Columns are found by name, so the column order produced by SELECT * does not matter.
            val columnIndexOrThrow = gp2.a(cursor, "work_spec_id")
            val columnIndexOrThrow2 = gp2.a(cursor, "generation")
            val columnIndexOrThrow3 = gp2.a(cursor, "system_id")
            systemIdInfo = if (cursor.moveToFirst()) {
                // A NULL work_spec_id column becomes null, while generation and system_id are read
                // as ints.
                nh1(
                    if (cursor.isNull(columnIndexOrThrow)) null else cursor.getString(columnIndexOrThrow),
                    cursor.getInt(columnIndexOrThrow2),
                    cursor.getInt(columnIndexOrThrow3)
                )
            } else {
                null
            }
        } finally {
            // The cursor and the statement are both released even when reading fails.
            cursor.close()
            statement.k()
        }
        return systemIdInfo
    }

    /**
     * v runs between c() and k(); o() is reached only when v returns normally, while k() runs on
     * every path.
     */
    fun insertSystemIdInfo(systemIdInfo: nh1) {
        val workDatabase: WorkDatabase = this.primary as WorkDatabase_Impl
        workDatabase.b()
        workDatabase.c()
        try {
            (this.secondary as yw).v(systemIdInfo)
            workDatabase.o()
        } finally {
            workDatabase.k()
        }
    }

    fun setHeader(name: String, value: String) {
        val headers = this.tertiary as h81
        nt2.a(name)
        nt2.b(value, name)
        headers.P(name)
        headers.H(name, value)
    }

    /**
     * Empty methods and POST, PUT, PATCH, PROPPATCH and REPORT throw IllegalArgumentException;
     * body is not read here, and only the method string is stored.
     */
    fun setMethod(method: String, body: x53?) {
        require(!method.isEmpty()) { "method.isEmpty() == true" }
        require(
            !(method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT")
        ) { "method $method must have a request body." }
        this.secondary = method
    }

    /**
     * Calls b(null) on the tf held in primary.
     */
    override fun j() {
        (this.primary as tf).b(null)
    }

    /**
     * The runnable runs on the w5 in primary, on whatever thread that executor chooses.
     */
    fun post(runnable: Runnable?) {
        (this.primary as w5).execute(runnable)
    }

    /**
     * Wrappers are matched by identity, so two distinct but equal action modes get separate
     * wrappers; a new wrapper is appended and reused by later calls, and this method never removes
     * one.
     */
    fun wrapCallback(actionMode: d2?): qf1 {
        val wrappers = this.tertiary as ArrayList<qf1?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            if (wrapper != null && wrapper.b === actionMode) {
                return wrapper
            }
        }
        val wrapper = qf1(this.secondary as Context, actionMode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Menu wrappers are cached in quaternary by menu; a missing entry is created once and reused,
     * and a menu that is not a ps0 fails at the cast.
     */
    fun onCreateActionMode(
        actionMode: d2?,
        menu: Menu?
    ): Boolean {
        val callback = this.primary as ActionMode.Callback
        val wrapper = wrapCallback(actionMode)
        val menus = this.quaternary as ed1<Menu?, Menu?>
        var wrappedMenu: Menu? = menus.getOrDefault(menu, null)
        if (wrappedMenu == null) {
            wrappedMenu = kt0(this.secondary as Context, menu as ps0?)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    /**
     * Unlike menus, the item wrapper is created anew on every click; the action-mode wrapper still
     * comes from the shared cache.
     */
    fun onActionItemClicked2(
        actionMode: d2?,
        menuItem: MenuItem?
    ): Boolean {
        return (this.primary as ActionMode.Callback).onActionItemClicked(
            wrapCallback(actionMode),
            ys0(this.secondary as Context, menuItem as vf1?)
        )
    }

    /**
     * A depth-first post-order walk: a node is appended only after all its neighbours, so
     * dependencies come first; for example, A to B and B to C gives C, B, A.
     */
    fun visitDependency(
        node: Any?, nodes: ArrayList<Any?>, inProgressNodes: HashSet<Any?>
    ) {
        // Put the node in the list in topological order.
        if (nodes.contains(node)) {
            return
        }
        // Meeting a node that is still on the current path means the walk has looped back, so the
        // graph has a cycle.
        if (inProgressNodes.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        inProgressNodes.add(node)
        val neighbours: ArrayList<Any?>? =
            (this.secondary as ed1<Any?, ArrayList<Any?>?>).getOrDefault(node, null)
        // A node with no entry in the map has no neighbours and is emitted right away.
        if (neighbours != null) {
            val size = neighbours.size
            for (i in 0 until size) {
                visitDependency(neighbours[i], nodes, inProgressNodes)
            }
        }
        inProgressNodes.remove(node)
        nodes.add(node)
    }

    /**
     * Fetches routes, analyzes each one with mode 0 and, if any segment is flagged, tries one
     * reroute through extra waypoints gathered by a mode 1 pass; each exit passes a different
     * argument to xw1 for sorting.
     */
    suspend fun planRoutes(
        origin: Coordinate,
        destination: Coordinate,
        mode: TravelMode,
        option: Int,
        enabled: Boolean,
        reference: Coordinate,
        radius: Double?,
        waypoints: List<Waypoint>
    ): List<Route> {
        val repository = this.secondary as RouteRepository
        val analyzer = this.quaternary as RouteAnalyzer
        val fetched = uj2.c(
            fv.L,
            lo1(reference, repository, origin, destination, mode, radius, waypoints, option, enabled, null)
        ) as List<Route>
        val (nearby, areas) = expandBounds(fetched)
        val routes = fetched.map {
            uj2.c(iy.a, ql1(it, nearby, analyzer, areas, null, 0)) as Route
        }
        // Routes with a flagged segment are planned again through extra waypoints.
        if (routes.any { route -> route.segments.any { it.flagged } }) {
            val flaggedRoutes = routes.filter { route -> route.segments.any { it.flagged } }
            // Each pair from the mode 1 pass holds a note string first and the waypoints to add
            // second.
            val detours = ArrayList<Pair<Any?, Any?>>()
            for (route in flaggedRoutes) {
                detours.addAll(
                    uj2.c(iy.a, ql1(route, nearby, analyzer, areas, null, 1)) as Iterable<Pair<Any?, Any?>>
                )
            }
            val extraWaypoints = ArrayList<Waypoint>()
            for (detour in detours) {
                extraWaypoints.addAll(detour.second as Iterable<Waypoint>)
            }
            val candidates = waypoints + extraWaypoints
            val seen = HashSet<String>()
            val unique = ArrayList<Waypoint>()
            for (waypoint in candidates) {
                // Waypoints are deduplicated by coordinates rounded to five decimals, with
                // Locale.US so the decimal point is a dot; for example, 52.123456 and 52.123459
                // both give 52.12346, and the earlier waypoint is kept.
                val key = String.format(
                    Locale.US,
                    "%.5f,%.5f",
                    waypoint.location.latitude,
                    waypoint.location.longitude
                )
                if (seen.add(key)) {
                    unique.add(waypoint)
                }
            }
            // The caller's waypoints come first, so they survive the cap of 20 before any extra
            // waypoint does.
            val limited = unique.take(20)
            // When the list is no longer than the caller's, no waypoints were gained, and the
            // first-pass routes are returned.
            if (limited.size <= waypoints.size) {
                return routes.sortedWith(xw1(16))
            }
            try {
                val rerouted = uj2.c(
                    fv.L,
                    lo1(reference, repository, origin, destination, mode, radius, limited, option, enabled, null)
                ) as List<Route>
                // Non-blank notes are deduplicated and attached only to rerouted routes that have
                // no flagged segment left.
                val notes = detours
                    .map { it.first as String }
                    .filter { !it.isBlank() }
                    .distinct()
                val (reroutedNearby, reroutedAreas) = expandBounds(rerouted)
                val result = rerouted.map { route ->
                    var updated = uj2.c(iy.a, ql1(route, reroutedNearby, analyzer, reroutedAreas, null, 0)) as Route
                    if (updated.segments.none { it.flagged }) {
                        updated = updated.copy(notes = notes)
                    }
                    updated
                }
                return result.sortedWith(xw1(17))
            } catch (e: Exception) {
                return routes.sortedWith(xw1(18))
            }
        }
        return routes.sortedWith(xw1(15))
    }

    suspend fun submit(title: String, category: String, message: String, contact: String, details: String): Any? {
        val repository = this.tertiary as SubmissionRepository
        // Runs oj on fv.L with the repository and returns whatever uj2.c returns.
        return uj2.c(fv.L, oj(title, category, message, contact, repository, details, null))
    }

    suspend fun mapAll(list: List<Route>): List<Route> {
        // An empty input is returned as is, without any nearby or area lookups.
        if (list.isEmpty()) return list
        val (nearby, areas) = expandBounds(list)
        return list.map {
            val analyzer = this.quaternary as RouteAnalyzer
            uj2.c(iy.a, ql1(it, nearby, analyzer, areas, null, 0)) as Route
        }
    }

    /**
     * Returns the nearby items for all route ids and the areas around all route points; a failure
     * in either lookup leaves only that list empty.
     */
    suspend fun expandBounds(list: List<Route>): Pair<List<Any?>, List<Any?>> {
        var nearby: List<Any?>
        try {
            val analyzer = this.quaternary as RouteAnalyzer
            val ids = ArrayList<Any?>()
            for (route in list) {
                ids.addAll(route.ids)
            }
            nearby = dp2.b(em(ids, analyzer, null, 13)) as List<Any?>
        } catch (e: Exception) {
            nearby = emptyList()
        }
        val allPoints: MutableList<Coordinate> = ArrayList()
        for (route in list) {
            allPoints.addAll(route.points)
        }
        // Without points there is no bounding box, so the area lookup is skipped.
        if (allPoints.isEmpty()) return Pair(nearby, emptyList())
        var areas: List<Any?> = emptyList()
        try {
            val areaRepository = this.primary as AreaRepository
            // The padding is in degrees; for example, latitudes from 10.00 to 10.10 give a box
            // from 9.98 to 10.12.
            val paddingDeg = 0.02
            // Bounding box around all route points, padded on each side.
            val minLatitude = allPoints.minOf { it.latitude } - paddingDeg
            val minLongitude = allPoints.minOf { it.longitude } - paddingDeg
            val maxLatitude = allPoints.maxOf { it.latitude } + paddingDeg
            val maxLongitude = allPoints.maxOf { it.longitude } + paddingDeg
            areas = uj2.c(
                fv.L,
                vj(areaRepository, minLatitude, minLongitude, maxLatitude, maxLongitude, null)
            ) as List<Any?>
        } catch (e: Exception) {
            // Areas stay empty when the lookup fails.
        }
        return Pair(nearby, areas)
    }
}
