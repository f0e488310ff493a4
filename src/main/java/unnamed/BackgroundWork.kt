/*
 * Turns OSM road-works elements into route-indexed traffic events, looks up places for a postcode
 * through a Photon geocoder, and downloads an update APK into the cache. findRoadWorks handles
 * each route on the Default dispatcher. It marks grid cells around the route, keeps elements whose
 * samples lie within 25 m of it, maps their along-route span to point indices, and drops those
 * already covered by the route's own road-work or closure events. showProgress hands the percent
 * values that downloadUpdate reports to its listener over to the UI thread.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection

/**
 * Hintergrund-Arbeit ohne UI.
 */
object BackgroundWork {
    /** Baustellen aus OSM, die entlang der jeweiligen Route liegen – je Route eine Liste. */
    suspend fun findRoadWorks(
        routes: List<RoutePath>,
        roadWorks: List<OsmElement>
    ): List<List<TrafficEvent>> = withContext(Dispatchers.Default) {
        return@withContext routes.map { rp ->
            val pts = rp.route.points
            // With fewer than two route points or no road works the candidate list is empty,
            // though the live-event filter below still runs on it.
            val serverEvents: List<TrafficEvent> = if (pts.size >= 2 && roadWorks.isNotEmpty()) {
                // Kachel-Index der Routenpunkte samt Nachbarkacheln: nur Kandidaten-Kacheln testen.
                val touched = HashSet<Long>()
                // Each point marks its own cell and its eight neighbours, so an element just
                // across a cell border from the route is still a candidate.
                for (p in pts) for (a in -1..1) for (b in -1..1) {
                    // Cells are 0.002° of latitude by 0.003° of longitude; e.g. lat 52.5201 gives
                    // floor(26260.05) = 26260.
                    val gx = Math.floor((p.lat + a * 0.002) / 0.002).toLong()
                    val gy = Math.floor((p.lon + b * 0.003) / 0.003).toLong()
                    // Puts the row in the upper 32 bits and the column, masked to 32 bits, in the
                    // lower ones, so negative columns don't spill into the row bits.
                    touched.add(gx shl 32 xor (gy and 0xffffffffL))
                }
                val out = ArrayList<TrafficEvent>()
                for (ev in roadWorks) {
                    val g = ev.way
                    var startAlong: Double
                    var endAlong: Double
                    if (g.size < 2) { // node
                        if (!touched.contains(
                                tileKey(
                                    ev.point
                                )
                            )
                        ) continue
                        val pj = rp.project(ev.point)
                        if (pj.offset >= 25) continue // mehr als 25 m neben der Route
                        // A node covers 50 m before to 150 m after its projected position, clamped
                        // at the route start; at 30 m along, the span is 0–180 m.
                        startAlong = Math.max(0.0, pj.distance - 50); endAlong =
                            pj.distance + 150
                    } else { // way
                        var hits = 0
                        startAlong = Double.MAX_VALUE; endAlong = -Double.MAX_VALUE
                        // Geometrie etwa alle 10 m abtasten
                        for (i in 0 until g.size - 1) {
                            val a = g[i];
                            val b = g[i + 1]
                            // About one sample per 10 m with at least one step; a 35 m segment
                            // gives 3 steps at fractions 0, 1/3 and 2/3.
                            val steps = Math.max(1, (GeoUtils.distance(a, b) / 10).toInt())
                            val heading = GeoUtils.bearing(a, b)
                            // A segment's end point is sampled only on the last segment, because
                            // it is the next segment's start.
                            for (s in 0..steps) if (s != steps || i >= g.size - 2) { // Endknoten je nur einmal
                                val f = s.toDouble() / steps
                                val p = GeoPoint(
                                    a.lat + (b.lat - a.lat) * f,
                                    a.lon + (b.lon - a.lon) * f
                                )
                                if (!touched.contains(
                                        tileKey(
                                            p
                                        )
                                    )
                                ) continue
                                val pj = rp.project(p)
                                if (pj.offset >= 25) continue
                                // Nur Abschnitte zählen, die etwa parallel zur Route verlaufen
                                // (Winkelunterschied unter 30° oder über 150°).
                                val dheading = GeoMath.angleDiff(
                                    heading,
                                    rp.bearingAt(pj.index)
                                )
                                // Samples whose heading differs from the route's by 30° to 150°
                                // inclusive, i.e. crossing roads, are ignored.
                                if (dheading >= 30 && dheading <= 150) continue
                                hits++
                                if (pj.distance < startAlong) startAlong = pj.distance
                                if (pj.distance > endAlong) endAlong = pj.distance
                            }
                        }
                        // A way needs at least two matching samples spanning a positive distance,
                        // otherwise it is dropped.
                        if (hits < 2 || endAlong <= startAlong)
                            continue
                    }
                    if (startAlong == Double.MAX_VALUE) continue
                    val s = rp.indexForDistance(startAlong)
                    // The event spans at least one route segment but is capped at the last point;
                    // if s is already the last index, e equals s.
                    var e = rp.indexForDistance(endAlong); if (e < s + 1) e = s + 1
                    if (e > pts.size - 1) e = pts.size - 1
                    val label: String =
                        if (ev.label.isBlank()) Strings.localize("Baustelle") else Strings.localize(
                            "Baustelle – {0}",
                            ev.label
                        )
                    out.add(
                        TrafficEvent(
                            s,
                            e,
                            0,
                            1,
                            "ROAD_WORK",
                            null,
                            label,
                            "OpenStreetMap"
                        )
                    )
                }
                out.sortWith(LengthComparator(22))
                out
            } else emptyList()
            // OSM-Baustellen, die schon als Verkehrsmeldung der Route vorliegen, nicht doppelt melden.
            val live =
                rp.route.traffic.filter { e -> e.type == "ROAD_WORK" || e.type == "ROAD_CLOSURE" }
            // A candidate is dropped when its along-route span overlaps any live event's span
            // widened by 150 m on each side; a live event at 1000–1200 m removes a candidate at
            // 1300–1500 m (1300 < 1350) but keeps one at 1400–1500 m.
            if (live.isNotEmpty()) serverEvents.filter { cand ->
                val k0 = rp.distanceAt(cand.startIndex);
                val k1 = rp.distanceAt(cand.endIndex)
                live.none { e ->
                    k0 < rp.distanceAt(e.endIndex) + 150 && k1 > rp.distanceAt(e.startIndex) - 150
                }
            }
            else serverEvents
        }
    }

    /** Sucht Orte zu einer Postleitzahl über Photon; höchstens sechs eindeutige Treffer. */
    suspend fun searchAddress(
        countryCode: String,
        zipInput: String,
        geocoder: PhotonGeocoder
    ): List<AddressHit> {
        var cc = countryCode.uppercase();
        if (cc.isBlank()) cc = "DE"
        // Landesname als zusätzliches Suchwort zur Postleitzahl.
        val land = when (cc) {
            "DE" -> "Deutschland"; "AT" -> "Österreich"; "CH" -> "Schweiz"; "NL" -> "Niederlande"
            else -> ""
        }
        val serverBase = geocoder.baseUrl
        // Blank parts are dropped before joining, so "10115" in DE becomes "10115 Deutschland",
        // encoded as "10115+Deutschland"; other countries send the postcode alone.
        val query = java.net.URLEncoder.encode(listOf(zipInput, land).filter { s->!s.isBlank() }.joinToString(" "), "UTF-8")
        val url = "$serverBase/api/?q=$query&lang=${geocoder.getLanguage()}&limit=20"
        val feats = geocoder.parseFeatures(geocoder.httpGet(url))
        val hits = ArrayList<AddressHit>()
        for (o in feats) {
            val pos = o.first;
            // The first element of each feature pair is expected to be the properties object;
            // anything else fails the cast.
            val p = pos as JSONObject
            val zip = p.optString("postcode")
            // If no city name is found, a feature with osm_key "place" contributes its own name.
            val city = geocoder.pickCityName(p).ifBlank {
                if ("place" == p.optString("osm_key")) p.optString("name") else ""
            }
            val cc2 = p.optString("countrycode").uppercase()
            hits.add(AddressHit("", zip, city, cc2))
        }
        val exact = ArrayList<AddressHit>()
        // Keeps hits whose postcode equals the input exactly, whose city is neither blank nor the
        // text "null", and whose country is missing or matches.
        for (h in hits) if (h.zip == zipInput && !h.city.isBlank() && h.city != "null"
            && (h.countryCode.isBlank() || h.countryCode == cc)
        ) exact.add(h)
        val seen = HashSet<String>()
        val best = ArrayList<AddressHit>()
        // Cities that normalize to the same key are kept once, with the first in geocoder order
        // winning.
        for (h in exact) if (seen.add(geocoder.normalizeStreet(h.city))) best.add(h)
        return best.take(6)
    }

    /**
     * Lädt das angebotene Update in den Cache und meldet den Fortschritt.
     */
    suspend fun downloadUpdate(
        context: Context,
        update: UpdateInfo,
        progress: DownloadProgressListener
    ): File {
        val dir = File(context.cacheDir, "updates");
        dir.mkdirs()
        // Auch abgebrochene Versuche räumen, sonst bleiben sie liegen.
        val older = dir.listFiles(); if (older != null) for (o in older) o.delete()
        val out = File(dir, "GarlaVia-update.apk")
        val c = java.net.URL(update.apkUrl).openConnection() as java.net.HttpURLConnection
        c.connectTimeout = 10000; c.readTimeout = 30000; c.instanceFollowRedirects = true
        c.setRequestProperty("User-Agent", "GarlaVia-Android")
        try {
            // Any status other than 200 throws; the finally block still disconnects.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP " + c.getResponseCode())
            // When the length is unknown (-1), no progress is reported.
            val total = c.getContentLengthLong()
            c.getInputStream().use { `in` ->
                FileOutputStream(
                    out
                ).use { o ->
                    val buf = ByteArray(64 * 1024)
                    var n: Int
                    var done = 0L
                    var lastPct = -1
                    while ((`in`.read(buf).also { n = it }) >= 0) {
                        o.write(buf, 0, n); done += n.toLong()
                        if (total > 0) {
                            // E.g. 3,276,800 of 10,000,000 bytes gives 32; the listener fires only
                            // when the percent changes, so at most 101 times.
                            val pct = (done * 100 / total).toInt()
                            if (pct != lastPct) {
                                lastPct = pct; progress.onProgress(
                                    pct
                                )
                            }
                        }
                    }
                }
            }
            // A file under 100,000 bytes counts as a failed download.
            if (out.length() < 100000) throw IllegalStateException(Strings.localize("Datei unvollständig"))
            return out
        } finally {
            c.disconnect()
        }
    }

    /** Shows the download's progress (percent) in the update dialog's bar and label. */
    fun showProgress(context: Context, bar: android.widget.ProgressBar, label: android.widget.TextView, update: UpdateInfo, percent: Int) {
        // Posting to the bar's message queue lets this be called from the download thread.
        bar.post {
            bar.progress = percent
            label.text = update.versionName + " – " + percent + " %"
        }
    }
}
