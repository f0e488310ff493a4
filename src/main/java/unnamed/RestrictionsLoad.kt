/*
 * Collects the truck restrictions for a set of grid cells. Each cell is looked up in the shared
 * in-memory tileCache first, then in a per-cell JSON file. Only cells found in neither are queried
 * from Overpass. The fresh results fill both caches.
 */
package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// The restrictions loader of PodSubmitCoroutine2 (variant 0 of CellLoadCoroutine outside the build),
// moved here so it runs with OverpassRestrictions (the RestrictionsCache it names) in the build.
suspend fun OverpassRestrictions.loadRestrictions(context: Context, cells: List<GridCell>): List<RoadRestriction> {
    val dir = File(context.filesDir, "restrictions")
    val result = mutableListOf<RoadRestriction>()
    val missing = mutableListOf<GridCell>()
    cells.distinct().forEach { q ->
        val mem = synchronized(OverpassRestrictions.tileCache) {
            OverpassRestrictions.tileCache[q]
        }
        // An empty cached list still counts as a hit and is not fetched again.
        if (mem != null) result.addAll(mem)
        else {
            val file = File(dir, q.key().toString() + ".json")
            // Cached files stay fresh for 7 days
            if (file.exists() && System.currentTimeMillis() - file.lastModified() < 604_800_000L) {
                // A file that cannot be decoded is treated like a missing one.
                runCatching { OverpassRestrictions.decodeRestrictions(file.readText()) }.getOrNull()?.let { list ->
                    synchronized(OverpassRestrictions.tileCache) { OverpassRestrictions.tileCache[q] = list }
                    result.addAll(list)
                }
                    ?: missing.add(q)
            } else missing.add(q)
        }
    }
    // Cells are queried ten at a time, so 23 missing cells make batches of 10, 10 and 3.
    for (batch in missing.chunked(10)) {
        val cams = try {
            OverpassRestrictions.parseElements(OverpassRestrictions.queryAllServers(OverpassRestrictions.buildQuery(batch)))
        } catch (e: Exception) {
            // Timeouts fall back to the cache files, which are read whatever their age and are not
            // put in memory. Other cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Fall back to stale cache files
            batch.forEach { q ->
                val file = File(dir, q.key().toString() + ".json")
                if (file.exists()) runCatching { OverpassRestrictions.decodeRestrictions(file.readText()) }.getOrNull()?.let { result.addAll(it) }
            }
            continue
        }
        dir.mkdirs()
        batch.forEach { q ->
            val inCell = ArrayList<RoadRestriction>()
            // One restriction can land in several cells, through its location or any point of its
            // way.
            for (c in cams) if (q.contains(c.location) || (c.way?.any { q.contains(it) } == true)) inCell.add(c)
            synchronized(OverpassRestrictions.tileCache) { OverpassRestrictions.tileCache[q] = inCell }
            runCatching {
                File(
                    dir,
                    q.key().toString() + ".json"
                ).writeText(OverpassRestrictions.encodeRestrictions(inCell))
            }
            result.addAll(inCell)
        }
    }
    // Removes the copies that cells sharing a restriction produce.
    return result.distinctBy { it.id }
}
