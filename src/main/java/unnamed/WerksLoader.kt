package unnamed

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import de.garlavia.app.WerksActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

private suspend fun WerksActivity.loadNearbyWerks(location: GeoPoint, radiusMeters: Int): List<Place>? {
    return WerkeLoader.load(location, radiusMeters, false, this)
}

private suspend fun WerksActivity.loadWerksWithFallback(location: GeoPoint, radiusMeters: Int): List<Place> {
    // Ohne Ergebnis innerhalb von 8 s: Fallback auf PlantDirectory
    return withTimeoutOrNull(8000L) {
        // A null list from the loader also falls back, the same as a timeout.
        loadNearbyWerks(location, radiusMeters)
    } ?: PlaceParser.loadSavedPlaces(this@loadWerksWithFallback)
}

/**
 * Loads the works site's places around the centre (WerksActivity.searchJob) and lists those matching
 * the query; a failed load shows its message.
 */
fun WerksActivity.loadWerks(location: GeoPoint, radiusMeters: Int, query: String): Job = lifecycleScope.launch {
    try {
        // The saved places listed at once stay; the loaded ones (not saved) come after them.
        allEntries = allEntries + loadWerksWithFallback(location, radiusMeters).filter { !it.saved }
        refreshResults(query)
    } catch (e: ConfigException) {
        Toast.makeText(this@loadWerks, e.message, Toast.LENGTH_LONG).show()
    }
}
