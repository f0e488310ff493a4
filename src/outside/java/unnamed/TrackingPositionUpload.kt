package unnamed

import android.app.NotificationManager
import de.garlavia.app.TrackingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
