/*
 * Drives one grid-cell load as a hand-built suspend lambda whose variant picks the work. invoke
 * creates a copy bound to the scope and steps it once. label records that the work has started, so
 * a later resumption only hands back its outcome. The school load serves each cell from
 * OverpassClient.cache, then from a recent JSON file, and fetches the rest, storing each cell's
 * places in memory and on disk.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

// The loader shape of PodSubmitCoroutine2 (variants 0, 1 and 2), kept apart from the proof-of-delivery
// submit that PodActivity runs. Variant 1 runs RoadworksLoad.kt's loadRoadworks, variant 0
// RestrictionsLoad.kt's OverpassRestrictions.loadRestrictions; variant 2 loads schools here
// (SchoolsCache is OverpassClient, its cache by cell key).
/**
 * One suspend lambda: variants 0, 1 and 2 load restrictions, roadworks or schools for a list of
 * grid cells.
 */
internal class CellLoadCoroutine : SuspendLambda, Function2<CoroutineScope, Continuation<Any?>, Any?> {
    private val variant: Int

    private val appContext: Context

    private val cells: List<*>

    private var scope: Any? = null

    private var label = 0

    constructor(context: Context, list: List<*>, completion: Continuation<Any?>?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.appContext = context
        this.cells = list
    }

    /**
     * Each call builds a fresh instance with the same variant, context and cells; any other
     * variant throws.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (variant) {
            // The scope passed to invoke goes into scope.
            0, 1, 2 -> CellLoadCoroutine(appContext, cells, completion as Continuation<Any?>?, variant).also {
                it.scope = value
            }
            else -> throw IllegalStateException()
        }
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as CellLoadCoroutine).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // With label 1 the work has resumed this continuation, and its value is returned or its
        // exception rethrown.
        if (label != 0) {
            return result.getOrThrow()
        }
        result.getOrThrow()
        label = 1
        val work: suspend () -> Any? = when (variant) {
            0 -> suspend { OverpassRestrictions.loadRestrictions(appContext, cells as List<GridCell>) }
            1 -> suspend { loadRoadworks(appContext, cells as List<GridCell>) }
            2 -> suspend { loadSchools(cells as List<GridCell>) }
            else -> throw IllegalStateException()
        }
        // This object is passed as the continuation. If the work suspends, the suspension marker
        // is returned and the outcome later arrives through invokeSuspend.
        return work.startCoroutineUninterceptedOrReturn(this)
    }

    private suspend fun loadSchools(cells: List<GridCell>): List<SchoolPlace> {
        val dir = File(appContext.filesDir, "schools")
        val result = mutableListOf<SchoolPlace>()
        val missing = mutableListOf<GridCell>()
        // Duplicate cells are handled once. Each cell is looked up first in the memory cache under
        // its key, then in its JSON file.
        cells.distinct().forEach { q ->
            val mem = synchronized(OverpassClient.cache) {
                OverpassClient.cache[q.key()]
            }
            if (mem != null) result.addAll(mem)
            else {
                val file = File(dir, q.key().toString() + ".json")
                // Cached files stay fresh for 14 days
                if (file.exists() && System.currentTimeMillis() - file.lastModified() < 1_209_600_000L) {
                    // An unparsable file counts as missing; a parsed one also fills the memory
                    // cache.
                    runCatching { OverpassClient.parseCachedPlaces(file.readText()) }.getOrNull()?.let { list ->
                        synchronized(OverpassClient.cache) { OverpassClient.cache[q.key()] = list }
                        result.addAll(list)
                    }
                        ?: missing.add(q)
                } else missing.add(q)
            }
        }
        // Missing cells are fetched ten per query, so 23 missing cells make three requests of 10,
        // 10 and 3.
        for (batch in missing.chunked(10)) {
            val cams = try {
                OverpassClient.parseOverpassElements(OverpassClient.fetchAll(OverpassClient.buildQuery(batch)))
            } catch (e: Exception) {
                // Cancellation from outside is rethrown. A timeout or other error leaves the batch
                // out of the memory cache, and only its existing files count, whatever their age.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // Fall back to stale cache files
                batch.forEach { q ->
                    val file = File(dir, q.key().toString() + ".json")
                    if (file.exists()) runCatching { OverpassClient.parseCachedPlaces(file.readText()) }.getOrNull()?.let { result.addAll(it) }
                }
                continue
            }
            dir.mkdirs()
            batch.forEach { q ->
                val inCell = ArrayList<SchoolPlace>()
                // A fetched place goes to every cell that holds its position or any of its
                // geometry points, so one place can land in several cells.
                for (c in cams) if (q.contains(c.position) || (c.geometry?.any { q.contains(it) } == true)) inCell.add(c)
                synchronized(OverpassClient.cache) { OverpassClient.cache[q.key()] = inCell }
                // A failed write is ignored; the memory cache and the result still get the cell's
                // places.
                runCatching {
                    File(
                        dir,
                        q.key().toString() + ".json"
                    ).writeText(OverpassClient.serializePlaces(inCell))
                }
                result.addAll(inCell)
            }
        }
        // Places shared by several cells appear once, keeping the first with each id.
        return result.distinctBy { it.id }
    }
}
