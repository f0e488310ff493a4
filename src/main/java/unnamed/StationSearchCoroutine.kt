/*
 * Collects fuel stations around a point from up to three sources queried in parallel, merges
 * entries from different sources that lie close together, and keeps the result per cache key for
 * five minutes in a shared map. The order is: cache check, region tests that pick the sources, a
 * cooldown test for the keyed source, parallel fetches, gathering results, merging and storing.
 * Every access to FuelStations.cache is synchronized on the map. If no source delivers, an older
 * cached entry is returned with the errors, or an exception is thrown.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import unnamed.Strings.tr

/** Sucht Tankstellen um [center] aus allen passenden Quellen; Ergebnisse bleiben 5 Minuten im Cache. */
suspend fun searchStations(
    center: GeoPoint, radiusKm: Int, fuelType: String, forceRefresh: Boolean, context: Context
): PriceRequest {
    val key = FuelStations.cacheKey(center, radiusKm, fuelType)
    val now = System.currentTimeMillis()
    val cached = synchronized(FuelStations.cache) { FuelStations.cache[key] }
    // 300000 ms is five minutes; a fresh entry is returned unless a refresh is forced, and its
    // cooldown is reported as 0.
    if (!forceRefresh && cached != null && now - cached.fetchedAt < 300000L)
        return cached.copy(cooldownSeconds = 0, fromCache = true)
    val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    val apiKey = prefs.getString("tankerkoenigKey", "").orEmpty().trim()
    // inDe and abdeckung are plain lat/lon rectangles; the third region test is left to
    // FuelStations.
    val inDe = center.lat in 47.2..55.1 && center.lon in 5.8..15.1
    val inAt = FuelStations.isInAustria(center)
    val abdeckung = center.lat in 41.3..51.15 && center.lon in -5.2..9.6
    // Tankerkönig nur mit eigenem Schlüssel.
    val cooldown = if (inDe && apiKey.isNotBlank()) FuelStations.tankerkoenigWaitSeconds(context) else 0
    // A forced refresh during the cooldown returns the cached data with the seconds still to wait
    // and sends no request.
    if (forceRefresh && cooldown > 0 && cached != null)
        return cached.copy(fromCache = true, cooldownSeconds = cooldown)
    // Im Cooldown nicht abfragen; nur ein echter Abruf setzt den Zeitstempel.
    val tankerkoenigLive = inDe && apiKey.isNotBlank() && cooldown == 0
    // The timestamp is written before the request starts, so it is set even if that request then
    // fails.
    if (tankerkoenigLive) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .edit().putLong("tankerkoenigLastCall", now).apply()
    }
    // Clamps the radius for the sources, e.g. 40 becomes 25 and 0 becomes 1.
    val radiusLimit = radiusKm.coerceIn(1, 25)
    // coroutineScope returns only after all async children finish, so the later awaits do not
    // suspend; an exception in one fetch cancels the others and is rethrown.
    val results = coroutineScope {
        val tasks = mutableListOf<Pair<String, Deferred<Pair<List<FuelStation>?, String?>>>>()
        if (tankerkoenigLive) tasks += "Spritpreis-Tankerkönig" to async {
            fetchTankerkoenigStations(center, radiusLimit, apiKey)
        }
        if (inAt) tasks += "E-Control (eigene Kraftstoffliste)" to async {
            fetchEControlStations(center, fuelType)
        }
        if (abdeckung) tasks += "Open Charge Map" to async {
            fetchPrixCarburantsStations(center, radiusLimit, fuelType)
        }
        tasks
    }
    val all = ArrayList<FuelStation>()
    val successful = ArrayList<String>()
    val errors = ArrayList<String>()
    for ((source, deferred) in results) {
        // A source with null stations and an error adds the error; if both are null, nothing is
        // recorded.
        val (stations, error) = deferred.await()
        if (stations != null) {
            all.addAll(stations); successful += source
        } else if (error != null) {
            errors += error
        }
    }
    // Keine Quelle lieferte Daten: alten Stand zeigen oder Fehler melden.
    if (successful.isEmpty()) {
        if (cached == null) {
            throw ConfigException(tr("Tankstellen gerade nicht abrufbar – bitte später noch einmal versuchen"), 0)
        }
        return cached.copy(fromCache = true, errors = errors)
    }
    // Einträge verschiedener Quellen, die weniger als 60 m auseinanderliegen, zu einem
    // Eintrag zusammenführen; fehlende Angaben werden aus dem anderen Eintrag ergänzt.
    val merged = mutableListOf<FuelStation>()
    // Sorting groups entries by source; an entry merges only with an earlier one from another
    // source, so close entries from one source stay separate. The kept entry retains its id,
    // location and source, takes the first non-null price, status or time, and ORs the flags, e.g.
    // a null diesel price is filled from the other entry.
    for (k in all.sortedBy { it.source }) {
        val idx = merged.indexOfFirst {
            it.source != k.source && GeoMath.distanceMeters(it.location, k.location) < 60.0
        }
        if (idx < 0) merged.add(k)
        else {
            val cur = merged[idx]
            val name = if (cur.name.isBlank()) k.name else cur.name
            val brand = if (cur.brand.isBlank()) k.brand else cur.brand
            val address = if (cur.address.isBlank()) k.address else cur.address
            merged[idx] = FuelStation(cur.id, name, brand, address, cur.location,
                cur.diesel ?: k.diesel, cur.e5 ?: k.e5, cur.e10 ?: k.e10,
                cur.isOpen ?: k.isOpen, cur.priceUpdated ?: k.priceUpdated,
                cur.truckAccess || k.truckAccess, cur.hasAdBlue || k.hasAdBlue, cur.source)
        }
    }
    val keyFehlt = inDe && apiKey.isBlank()
    // Non-zero only when a key exists but the cooldown blocked the live call.
    val cooldownAktiv = if (inDe && apiKey.isNotBlank() && !tankerkoenigLive) cooldown else 0
    val data = PriceRequest(merged, successful, inDe, keyFehlt, cooldownAktiv, false, errors, now)
    // Results are cached only outside the cooldown, and entries older than five minutes are pruned
    // at the same time.
    if (cooldownAktiv == 0) synchronized(FuelStations.cache) {
        FuelStations.cache.entries.removeAll { now - it.value.fetchedAt > 300000L }
        FuelStations.cache[key] = data
    }
    return data
}
