package unnamed

import de.garlavia.app.WerksActivity

private suspend fun WerksActivity.loadNearbyWerks(location: GeoPoint, radiusMeters: Int): List<WerksActivity.WerksEntry>? {
    return WerksActivity.loadNearbyEntries(this, location, radiusMeters)
}

private suspend fun WerksActivity.loadWerksWithFallback(location: GeoPoint, radiusMeters: Int): List<WerksActivity.WerksEntry> {
    // Ohne Ergebnis innerhalb von 8 s: Fallback auf PlantDirectory
    return withTimeoutOrNull(8000L) {
        // A null list from the loader also falls back, the same as a timeout.
        loadNearbyWerks(location, radiusMeters)
    } ?: PlantDirectory.loadSavedPlaces(this@loadWerksWithFallback)
}
