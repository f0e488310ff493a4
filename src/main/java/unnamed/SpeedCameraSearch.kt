/*
 * Counts speed cameras within 10 km of a point from two sources and returns both counts as a pair.
 * The first count comes from offline data when that data covers the point, otherwise from an
 * Overpass query posted through cameraService. The second comes from cameras loaded for a bounding
 * box around the point, then trimmed to the circle.
 */
package unnamed

import java.net.URLEncoder
import java.util.Locale
import kotlin.math.cos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun speedCameraSearch(
    cameraService: CameraService,
    center: GeoPoint
): Pair<Int, Int> {
    val radiusKm = 10.0
    val radiusMeters = (radiusKm * 1000).toInt()
    // Locale.US keeps a dot as the decimal separator so the around filter parses, and five
    // decimals give about metre precision.
    val query = "[out:json][timeout:60];node[\"highway\"=\"speed_camera\"](around:$radiusMeters,${String.format(Locale.US, "%.5f,%.5f", center.lat, center.lon)});out body;"

    var overpassCount = 0
    // Offline-Daten zaehlen, wenn sie den Standort abdecken; sonst Overpass abfragen
    val localData = BlitzerDataLoader.INSTANCE.getData(cameraService._appContext)
    if (localData.covers(center)) {
        // Entries are read by index across ids, lats and lons, so lats and lons need at least as
        // many entries as ids.
        overpassCount = localData.ids.indices.count {
            GeoMath.distanceMeters(center, GeoPoint(localData.lats[it], localData.lons[it])) <= radiusMeters
        }
    } else {
        val postData = "data=${URLEncoder.encode(query, "UTF-8")}"
        val responseBody = cameraService.postOverpass(postData)
        // A response without an elements array counts as zero, but a failed request or malformed
        // JSON is not caught here.
        overpassCount = (JSONObject(responseBody).optJSONArray("elements") ?: JSONArray()).length()
    }

    // 10 / 111 ≈ 0.090° latitude. The longitude span is 10 / (111 · cos(latitude)). The box is then
    // trimmed to the circle by distance.
    val dlat = radiusKm / 111.0
    // Laengengrad-Abstand nach Breitengrad skaliert
    val dlon = radiusKm / (111.0 * cos(Math.toRadians(center.lat)))
    val cachedCount = try {

        val camerasResult = withContext(Dispatchers.IO) {
            cameraService.loadCameras(cameraService.blitzerUrl(), center.lat - dlat, center.lon - dlon, center.lat + dlat, center.lon + dlon)
        }
        camerasResult.count { !it.isExcluded &&
                GeoMath.distanceMeters(center, it.location) <= radiusMeters }
    } catch (e: Exception) {
        // Any failure while loading or filtering yields 0, which looks the same as finding no
        // cameras.
        0
    }

    return Pair(overpassCount, cachedCount)
}
