/*
 * Collects roadwork elements for a list of grid cells from three sources in turn: the memory cache
 * keyed by the cell's key, one JSON file per cell under the app's "roadworks" directory, and
 * server queries for the cells still missing, ten cells per query. Freshly fetched elements refill
 * the memory cache and the files, a failed query falls back to whatever files exist, and the
 * merged list is returned without duplicate ids.
 */
package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// The roadworks loader of PodSubmitCoroutine2 (variant 1 of CellLoadCoroutine outside the build),
// moved here so it runs with OverpassKt (the RoadworksCache it names) in the build.
suspend fun loadRoadworks(context: Context, cells: List<GridCell>): List<OsmElement> {
    val dir = File(context.filesDir, "roadworks")
    val result = mutableListOf<OsmElement>()
    val missing = mutableListOf<GridCell>()
    // distinct() makes a cell listed twice get looked up and fetched only once.
    cells.distinct().forEach { q ->
        val mem = synchronized(cache) {
            // The memory cache and the file name both use q.key(), so one key finds a cell in
            // either place.
            cache[q.key()]
        }
        if (mem != null) result.addAll(mem)
        else {
            // The age limit is 14 × 86,400,000 ms.
            val file = File(dir, q.key().toString() + ".json")
            // Cached files stay fresh for 14 days
            if (file.exists() && System.currentTimeMillis() - file.lastModified() < 1_209_600_000L) {
                // A read or parse error gives null, and the elvis below then puts the cell on the
                // fetch list.
                runCatching { parseStoredSites(file.readText()) }.getOrNull()?.let { list ->
                    synchronized(cache) { cache[q.key()] = list }
                    result.addAll(list)
                }
                    ?: missing.add(q)
            } else missing.add(q)
        }
    }
    // For example, 12 missing cells give two queries, of 10 and 2 cells.
    for (batch in missing.chunked(10)) {
        val cams = try {
            parseConstructionSites(fetchAllServers(buildQuery(batch)))
        } catch (e: Exception) {
            // A timeout counts as a failed query and uses the stale files, while any other
            // cancellation is rethrown to stop the load.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Fall back to stale cache files
            batch.forEach { q ->
                val file = File(dir, q.key().toString() + ".json")
                if (file.exists()) runCatching { parseStoredSites(file.readText()) }.getOrNull()?.let { result.addAll(it) }
            }
            // Skipping the caching below keeps these cells out of memory, so the next load queries
            // them again.
            continue
        }
        dir.mkdirs()
        batch.forEach { q ->
            val inCell = ArrayList<OsmElement>()
            // An element whose point or any way point lies in several cells is added to each of
            // them, and the distinctBy at the end removes the copies.
            for (c in cams) if (q.contains(c.point) || c.way.any { q.contains(it) }) inCell.add(c)
            // An empty list is cached as well, so a cell without roadworks is not queried again
            // while it is held here.
            synchronized(cache) { cache[q.key()] = inCell }
            // A failed write is ignored, and the cell is still served from memory.
            runCatching {
                File(
                    dir,
                    q.key().toString() + ".json"
                ).writeText(serializeSites(inCell))
            }
            result.addAll(inCell)
        }
    }
    // distinctBy keeps the first element seen for each id.
    return result.distinctBy { it.id }
}
