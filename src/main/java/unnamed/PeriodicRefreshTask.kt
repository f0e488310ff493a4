/*
 * Runs timed loops for the main screen: a five-second overlay countdown before navigation starts,
 * and a refresh loop that ticks about once per second until its job is cancelled. The loop chooses
 * its work by tick modulus. Every 2nd tick runs a periodic hook, every 15th refreshes orders and
 * reports position, and every 60th checks the night map style. While navigating, each tick also
 * updates the stat line, a 30-minute signature check and a 5-minute route refresh.
 */
package unnamed

import android.os.Debug
import android.view.View
import androidx.lifecycle.lifecycleScope
import de.garlavia.app.MainActivity
import de.garlavia.app.TrackingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun MainActivity.startCountdown(action: String) {
    for (i in 5 downTo 1) { showVoiceOverlay(Strings.format("Start in {0} s \u00b7 {1}", i, action), true, 0L); delay(1_000) }
    removeOverlayView()
    // Navigation starts only if the app is still idle and both routes and an active route exist.
    // Otherwise the countdown ends without starting anything.
    if (!navigating && layers.routes.isNotEmpty() && activeRoute != null) startNavigation()
}

suspend fun MainActivity.runPeriodicRefresh(scope: CoroutineScope) {
    val job = scope.coroutineContext[Job]
    if (job != null && !job.isActive) return
    delay(1_000)
    var tick = 0
    while (true) {
        tick++
        if (tick % 2 == 0) onPeriodicTick()
        if (navigating) {
            updateStatLine(null)
            val now = System.currentTimeMillis()
            // App-Signatur alle 30 Minuten pruefen
            if (Account.isConfigured() && now - lastSaved > 1_800_000) {
                lastSaved = now
                Account.initContext(this)
                val loaded = Account.loadConfig().appCert
                val signature = AppCertProvider.signatureHash(this)
                // && binds tighter than ||, so a connected debugger alone marks the app tampered,
                // while a signature mismatch counts only if both hashes are non-blank.
                if (!loaded.isBlank() && !signature.isBlank() && !signature.equals(loaded, ignoreCase = true) || Debug.isDebuggerConnected()) {
                    Account.initContext(this)
                    Account.markTampered(this, "")
                }
            }
            // Requests a REFRESH route after 300,000 ms since lastRouteRequestAt, unless a reroute
            // is running.
            if (System.currentTimeMillis() - lastRouteRequestAt > 300_000 && !rerouting) requestRoute(RouteUpdateKind.REFRESH)
        }
        if (tick % 60 == 0) {
            if (map != null && !satelliteEnabled) {
                if (isNightMode() != nightStyleLoaded) refreshMapState()
            }
        }
        if (tick % 15 == 0) {
            refreshOrders(false)
            if (dispatch.isNaviActive) {
                if (UiUtils.hasTrackingConsent(this) && !UiUtils.isTrackingPaused(this) && !TrackingService.isRunning) {
                    currentPosition?.let { position ->
                        val routeId = activeRoute?.orderId ?: dispatch.active
                        if (navigating || routeId != null) {
                            val now2 = System.currentTimeMillis()
                            // Uploads are limited to one per 60 s. Because this check runs every
                            // 15 ticks, an upload happens on the first such pass at least a minute
                            // after the last one.
                            if (now2 - lastPositionUploadAt >= 60_000L) {
                                lastPositionUploadAt = now2
                                // The ETA is in seconds. For example, now2 = 10,000 ms with
                                // remainingTime = 5 s gives (10,000 + 5,000) / 1,000 = 15. It is
                                // null after arrival or when there is no state.
                                val etaEpoch = if (activeRoute?.arrived == true) null else state?.let { (now2 + (it.remainingTime * 1_000).toLong()) / 1_000 }
                                lifecycleScope.launch { uploadPosition(position, etaEpoch, routeId) }
                            }
                        }
                    }
                }
                // A running tracking service sends its positions with the same order, destination and ETA.
                if (TrackingService.isRunning) {
                    TrackingService.orderId = activeRoute?.orderId ?: dispatch.active
                    TrackingService.destination = activeRoute?.takeIf { !it.arrived }?.target?.coord
                    TrackingService.eta = if (activeRoute?.arrived == true) null else state?.let { (System.currentTimeMillis() + (it.remainingTime * 1_000).toLong()) / 1_000 }
                }
            }
        }
        // Cancellation is checked after each tick's work, so the loop ends before its next
        // one-second wait.
        val j = scope.coroutineContext[Job]
        if (j != null && !j.isActive) break
        delay(1_000)
    }
}
