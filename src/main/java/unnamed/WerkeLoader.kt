/*
 * Resolves places around a center under one key built from rounded coordinates and radius, shared
 * by the in-memory map PlaceParser.CACHE, the file cache and the bundled assets. A successful
 * server response is stored both as a raw file and in the map. forceRefresh skips the local
 * sources but leaves them as fallbacks.
 */
package unnamed

/**
 * Lädt Werke im Umkreis: zuerst aus dem Speicher, dann aus der Cache-Datei (höchstens 14 Tage alt),
 * dann aus den mitgelieferten Daten und sonst vom Server. Scheitert der Server, dienen Cache-Datei
 * oder mitgelieferte Daten als Rückfall.
 */
internal object WerkeLoader {

    suspend fun load(
        center: GeoPoint,
        radiusMeters: Int,
        forceRefresh: Boolean,
        context: android.content.Context
    ): List<Place> {
        // Rounds to 0.001° with a dot under any locale, e.g. 52.52, 13.405, 5000 gives
        // "52.520_13.405_5000"; nearby centers share one entry.
        val key = String.format(java.util.Locale.US, "%.3f_%.3f_%d", center.lat, center.lon, radiusMeters)
        if (!forceRefresh) {
            val cached = PlaceParser.CACHE[key]
            if (cached != null) return cached
        }
        val cacheFile = java.io.File(context.filesDir, "werke/${key}.json")
        // 14 days is 1,209,600,000 ms; an unparsable file falls through to the next source.
        if (!forceRefresh && cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() < 14L * 24 * 3600 * 1000) {
            val fromCache = runCatching { PlaceParser.parseOverpassElements(cacheFile.readText()) }.getOrNull()
            if (fromCache != null) { PlaceParser.CACHE[key] = fromCache; return fromCache }
        }
        // The asset is read even with forceRefresh, so it can still serve as a fallback.
        val assetText: String? = runCatching {
            context.assets.open("werke/${key}.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrNull()
        if (!forceRefresh && assetText != null) {
            val fromAsset = runCatching { PlaceParser.parseOverpassElements(assetText) }.getOrNull()
            if (fromAsset != null) { PlaceParser.CACHE[key] = fromAsset; return fromAsset }
        }
        try {
            val query = PlaceParser.buildOverpassQuery(context, center, radiusMeters)
            // A null body throws here and is handled by the catch.
            val body = PlaceParser.fetchOverpass(query)!!
            val data = PlaceParser.parseOverpassElements(body)
            cacheFile.parentFile?.mkdirs()
            cacheFile.writeText(body)
            PlaceParser.CACHE[key] = data
            return data
        } catch (e: Exception) {
            // This fallback ignores the file's age and doesn't update the in-memory map.
            val inMem = if (cacheFile.exists()) runCatching { PlaceParser.parseOverpassElements(cacheFile.readText()) }.getOrNull() else null
            val data = inMem ?: (if (assetText != null) runCatching { PlaceParser.parseOverpassElements(assetText) }.getOrNull() else null)
                ?: throw ConfigException(Strings.localize("Werksdaten gerade nicht abrufbar – bitte gleich noch einmal versuchen"), 0)
            return data
        }
    }
}
