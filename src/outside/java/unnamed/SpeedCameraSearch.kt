package unnamed

import android.app.NotificationManager
import de.garlavia.app.TrackingService
import java.net.URLEncoder
import java.util.Locale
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
    // Locale.US keeps a dot as the decimal separator, whatever the device locale. Five decimals
    // gives, for example, "52.52000,13.40500".
    val query = "[out:json][timeout:60];node[\"highway\"=\"speed_camera\"](around:$radiusMeters,${String.format(Locale.US, "%.5f,%.5f", center.latitude, center.longitude)});out body;"

    var overpassCount = 0
    // Offline-Daten zaehlen, wenn sie den Standort abdecken; sonst Overpass abfragen
    val localData = BlitzerDataLoader.getData(cameraService.appContext)
    // When offline data covers the point, it is counted locally and no network request is made.
    if (localData.covers(center)) {
        overpassCount = localData.ids.indices.count {
            GeoUtils.distance(center, GeoPoint(localData.lats[it], localData.lons[it])) <= radiusMeters
        }
    } else {
        val postData = "data=${URLEncoder.encode(query, "UTF-8")}"
        val responseBody = CameraService.postOverpass(postData)
        // A response without "elements" counts as 0. Parse or network errors here are not caught
        // and reach the caller.
        overpassCount = (JSONObject(responseBody).optJSONArray("elements") ?: JSONArray()).length()
    }

    // 10 / 111 ≈ 0.090° latitude. The longitude span is 10 / 69.375 ≈ 0.144°. The box is then
    // trimmed to the circle by distance.
    val dlat = radiusKm / 111.0
    // feste Naeherung fuer den Laengengrad-Abstand
    val dlon = radiusKm / (111.0 * 0.625)
    val cachedCount = try {

        val camerasResult = withContext(Dispatchers.IO) {
            cameraService.loadCameras(null, center.latitude - dlat, center.longitude - dlon, center.latitude + dlat, center.longitude + dlon)
        }
        camerasResult.count { !it.isExcluded &&
                GeoUtils.distance(center, it.location) <= radiusMeters }
    } catch (e: Exception) {
        0
    }

    return Pair(overpassCount, cachedCount)
}

internal suspend fun TrackingService.sendPosition(
    location: GeoPoint,
    speed: Int,
    bearing: Int
) {
    try {
        val client = dispatch
        val tripId = TrackingService.activeTripId
        val clientId = TrackingService.clientId ?: dispatch.defaultClientId()
        val target = TrackingService.targetLocation
        withContext(Dispatchers.IO) {
            client.sendPosition(location, speed, bearing, tripId, clientId, target)
        }
        // Set only after a successful send, so a failed upload keeps the previous time.
        lastUploadTime = System.currentTimeMillis()
    } catch (e: Exception) {
        // Fehler beim Senden werden ignoriert; die Benachrichtigung wird trotzdem aktualisiert
    } finally {
        // Cleared on success and on failure, so the next upload is never blocked.
        isUploading = false
    }
    val manager = getSystemService("notification") as NotificationManager
    // The fixed ID replaces the previous notification. Null means no upload has succeeded yet.
    manager.notify(4711, NotificationFactory.build(this, if (lastUploadTime > 0L) lastUploadTime else null))
}
