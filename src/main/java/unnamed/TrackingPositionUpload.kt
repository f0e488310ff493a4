package unnamed

import android.app.NotificationManager
import de.garlavia.app.TrackingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The tracking service's upload of one position, with the ETA, the order and its destination the
 * map screen hands over (else the selected order); the notification tells when it last succeeded.
 */
internal suspend fun TrackingService.sendPosition(
    location: GeoPoint,
    speed: Int,
    bearing: Int
) {
    try {
        val eta = TrackingService.eta
        val orderId = TrackingService.orderId ?: dispatch.active
        val target = TrackingService.destination
        withContext(Dispatchers.IO,
            PositionUploadTask(dispatch, location, speed, bearing, eta, orderId, target, null) as suspend CoroutineScope.() -> Any?
        )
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
    manager.notify(TrackingService.NOTIFICATION_ID, UiUtils.buildTrackingNotification(this, if (lastUploadTime > 0L) lastUploadTime else null))
}
