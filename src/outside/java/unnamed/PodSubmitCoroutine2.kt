@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.app.Activity
import android.content.Context
import android.widget.Button
import de.garlavia.app.PodActivity
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

/**
 * One suspend lambda with two shapes. Variants 0, 1 and 2 load restrictions, roadworks or schools
 * for a list of grid cells; any other variant submits the proof. The Any? fields hold different
 * values per shape, as the constructors show.
 */
internal class PodSubmitCoroutine2 : SuspendLambda, Function2<CoroutineScope, Continuation<Any?>, Any?> {
    constructor(activity: PodActivity, service: DispatchService, text1: String, text2: String, text3: String, point: GeoPoint, button: Button, completion: Continuation<Any?>?) : super(2, completion) {
        this.variant = 3
        this.activityOrList = activity
        this.serviceOrIterator = service
        this.listOrText = text1
        this.fileOrText = text2
        this.iteratorOrText = text3
        this.scopeOrValue = point
        this.contextOrButton = button
    }

    private val variant: Int

    private var contextOrButton: Any?

    private var listOrText: Any?

    private var activityOrList: Any? = null

    private var fileOrText: Any? = null

    private var iteratorOrText: Any? = null

    private var serviceOrIterator: Any? = null

    private var scopeOrValue: Any? = null

    private var label = 0

    constructor(context: Context, list: List<*>, completion: Continuation<Any?>?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.contextOrButton = context
        this.listOrText = list
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (variant) {
            // For the loader variants the scope passed to invoke goes into scopeOrValue; the
            // submit variant keeps that field for the point.
            0, 1, 2 -> PodSubmitCoroutine2(contextOrButton as Context, listOrText as List<*>, completion as Continuation<Any?>?, variant).also {
                it.scopeOrValue = value
            } as PodSubmitCoroutine2
            else -> PodSubmitCoroutine2(
                activityOrList as PodActivity,
                serviceOrIterator as DispatchService,
                listOrText as String,
                fileOrText as String,
                iteratorOrText as String,
                scopeOrValue as GeoPoint,
                contextOrButton as Button,
                completion as Continuation<Any?>
            )
        } as PodSubmitCoroutine2
    }

    /**
     * Each call runs a fresh copy from create, so this instance's fields and label are never
     * advanced.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as PodSubmitCoroutine2).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A non-zero label means the work started below suspended and has now resumed this
        // continuation with its outcome.
        if (label != 0) {
            // Resumed by the finished work started below
            return result.getOrThrow()
        }
        result.getOrThrow()
        // The label is set before the work starts, so a later resume takes the early return above
        // instead of starting the work again.
        label = 1
        val work: suspend () -> Any? = when (variant) {
            0 -> suspend { loadRestrictions(listOrText as List<GridCell>) }
            1 -> suspend { loadRoadworks(listOrText as List<GridCell>) }
            2 -> suspend { loadSchools(listOrText as List<GridCell>) }
            else -> suspend { submitProof() }
        }
        // The work resumes this continuation once it completes after a suspension
        return work.startCoroutineUninterceptedOrReturn(this)
    }

    private suspend fun submitProof(): Any? {
        val button = contextOrButton as Button
        val activity = activityOrList as PodActivity
        try {
            var signature: String? = null
            // A signature is produced only when the signature hint is not shown; otherwise the
            // upload gets null.
            if (!activity.sig.showHint) {
                signature = withContext(
                    Dispatchers.Default,
                    PodSignatureCoroutine(activity, null, 1) as suspend CoroutineScope.() -> String
                )
            }
            // The attachments are copied before the upload moves to the IO dispatcher.
            val attachments = activity.attachments.toList()
            withContext(
                Dispatchers.IO,
                PodUploadCoroutine(
                    serviceOrIterator as DispatchService,
                    listOrText as String,
                    fileOrText as String,
                    iteratorOrText as String,
                    signature,
                    scopeOrValue as GeoPoint,
                    attachments,
                    null
                ) as suspend CoroutineScope.() -> Any?
            )
            activity.showToast("✅ ${Strings.text("Abgeliefert – Nachweis ist bei der Spedition")}")
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } catch (e: Exception) {
            // The exception's own message is preferred. The button is enabled again with its label
            // reset so the user can retry.
            val s1 = e.message ?: Strings.text("Senden fehlgeschlagen – bitte nochmal versuchen")
            activity.showToast(s1)
            button.isEnabled = true
            button.text = "✅ ${Strings.text("Abliefern & an Spedition senden")}"
        }
        return Unit
    }

    private suspend fun loadRestrictions(cells: List<GridCell>): List<Restriction> {
        val dir = File((contextOrButton as Context).filesDir, "restrictions")
        val result = mutableListOf<Restriction>()
        val missing = mutableListOf<GridCell>()
        cells.distinct().forEach { q ->
            val mem = synchronized(RestrictionsCache.cache) {
                RestrictionsCache.cache[q.key()]
            }
            if (mem != null) result.addAll(mem)
            else {
                // The age limit is 7 × 86,400,000 ms. A file that is older, cannot be read or
                // cannot be parsed puts the cell on the fetch list.
                val file = File(dir, UrlUtils.fileName(q.key(), ".json"))
                // Cached files stay fresh for 7 days
                if (file.exists() && System.currentTimeMillis() - file.lastModified() < 604_800_000L) {
                    runCatching { RestrictionsCache.parseRestrictions(file.readText()) }.getOrNull()?.let { list ->
                        synchronized(RestrictionsCache.cache) { RestrictionsCache.cache[q.key()] = list }
                        result.addAll(list)
                    }
                        ?: missing.add(q)
                } else missing.add(q)
            }
        }
        // Cells that still need data are queried at most 10 per request. For example, 23 missing
        // cells give requests of 10, 10 and 3.
        for (batch in missing.chunked(10)) {
            val body = try {
                RestrictionsCache.fetchAll(RestrictionsCache.buildQuery(batch))
            } catch (e: Exception) {
                // Cancellation is rethrown so the caller can stop the load. A timeout is also a
                // CancellationException, but here it counts as a failed request and falls back to
                // cached files like any other error.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // Fall back to stale cache files
                batch.forEach { q ->
                    val file = File(dir, UrlUtils.fileName(q.key(), ".json"))
                    // These stale files are used whatever their age. The cells are not put into
                    // the memory cache, so the next load queries them again.
                    if (file.exists()) runCatching { RestrictionsCache.parseRestrictions(file.readText()) }.getOrNull()?.let { result.addAll(it) }
                }
                continue
            }
            val cams = runCatching { RestrictionsCache.parseOverpassElements(body) }.getOrDefault(emptyList())
            dir.mkdirs()
            batch.forEach { q ->
                val inCell = ArrayList<Restriction>()
                // An element is put into every cell its point or any of its points falls in, so
                // one crossing a cell border lands in several cells. The distinctBy on id at the
                // end removes those duplicates.
                for (c in cams) if (q.contains(c.point) || (c.points?.any { q.contains(it) } == true)) inCell.add(c)
                // An empty list is cached too, so a cell with no elements is not queried again
                // while this cache holds it.
                synchronized(RestrictionsCache.cache) { RestrictionsCache.cache[q.key()] = inCell }
                // A failed write is ignored. The cell is still served from the memory cache and is
                // fetched again once that no longer holds it.
                runCatching {
                    File(
                        dir,
                        q.key() + ".json"
                    ).writeText(RestrictionsCache.toJson(inCell))
                }
                result.addAll(inCell)
            }
        }
        return result.distinctBy { it.id }
    }

    private suspend fun loadRoadworks(cells: List<GridCell>): List<OsmElement> {
        val dir = File((contextOrButton as Context).filesDir, "roadworks")
        val result = mutableListOf<OsmElement>()
        val missing = mutableListOf<GridCell>()
        cells.distinct().forEach { q ->
            val mem = synchronized(RoadworksCache.cache) {
                RoadworksCache.cache[q.key()]
            }
            if (mem != null) result.addAll(mem)
            else {
                // The age limit is 14 × 86,400,000 ms.
                val file = File(dir, UrlUtils.fileName(q.key(), ".json"))
                // Cached files stay fresh for 14 days
                if (file.exists() && System.currentTimeMillis() - file.lastModified() < 1_209_600_000L) {
                    runCatching { RoadworksCache.parseCameras(file.readText()) }.getOrNull()?.let { list ->
                        synchronized(RoadworksCache.cache) { RoadworksCache.cache[q.key()] = list }
                        result.addAll(list)
                    }
                        ?: missing.add(q)
                } else missing.add(q)
            }
        }
        for (batch in missing.chunked(10)) {
            val body = try {
                RoadworksCache.fetchAllServers(RoadworksCache.buildQuery(batch))
            } catch (e: Exception) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // Fall back to stale cache files
                batch.forEach { q ->
                    val file = File(dir, UrlUtils.fileName(q.key(), ".json"))
                    if (file.exists()) runCatching { RoadworksCache.parseCameras(file.readText()) }.getOrNull()?.let { result.addAll(it) }
                }
                continue
            }
            val cams = runCatching { RoadworksCache.parseConstructionSites(body) }.getOrDefault(emptyList())
            dir.mkdirs()
            batch.forEach { q ->
                val inCell = ArrayList<OsmElement>()
                for (c in cams) if (q.contains(c.point) || c.points.any { q.contains(it) }) inCell.add(c)
                synchronized(RoadworksCache.cache) { RoadworksCache.cache[q.key()] = inCell }
                runCatching {
                    File(
                        dir,
                        q.key() + ".json"
                    ).writeText(RoadworksCache.toJson(inCell))
                }
                result.addAll(inCell)
            }
        }
        return result.distinctBy { it.id }
    }

    private suspend fun loadSchools(cells: List<GridCell>): List<SchoolPlace> {
        val dir = File((contextOrButton as Context).filesDir, "schools")
        val result = mutableListOf<SchoolPlace>()
        val missing = mutableListOf<GridCell>()
        cells.distinct().forEach { q ->
            val mem = synchronized(SchoolsCache.cache) {
                SchoolsCache.cache[q.key()]
            }
            if (mem != null) result.addAll(mem)
            else {
                val file = File(dir, UrlUtils.fileName(q.key(), ".json"))
                // Cached files stay fresh for 14 days
                if (file.exists() && System.currentTimeMillis() - file.lastModified() < 1_209_600_000L) {
                    runCatching { SchoolsCache.parseSchoolPlaces(file.readText()) }.getOrNull()?.let { list ->
                        synchronized(SchoolsCache.cache) { SchoolsCache.cache[q.key()] = list }
                        result.addAll(list)
                    }
                        ?: missing.add(q)
                } else missing.add(q)
            }
        }
        for (batch in missing.chunked(10)) {
            val body = try {
                SchoolsCache.fetchAll(SchoolsCache.buildQuery(batch))
            } catch (e: Exception) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // Fall back to stale cache files
                batch.forEach { q ->
                    val file = File(dir, UrlUtils.fileName(q.key(), ".json"))
                    if (file.exists()) runCatching { SchoolsCache.parseSchoolPlaces(file.readText()) }.getOrNull()?.let { result.addAll(it) }
                }
                continue
            }
            val cams = runCatching { SchoolsCache.parseOverpassElements(body) }.getOrDefault(emptyList())
            dir.mkdirs()
            batch.forEach { q ->
                val inCell = ArrayList<SchoolPlace>()
                for (c in cams) if (q.contains(c.point) || (c.points?.any { q.contains(it) } == true)) inCell.add(c)
                synchronized(SchoolsCache.cache) { SchoolsCache.cache[q.key()] = inCell }
                runCatching {
                    File(
                        dir,
                        q.key() + ".json"
                    ).writeText(SchoolsCache.toJson(inCell))
                }
                result.addAll(inCell)
            }
        }
        return result.distinctBy { it.id }
    }
}
