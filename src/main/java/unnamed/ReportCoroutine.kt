/*
 * Sends a hazard or camera report from a background IO thread, then updates the local map state
 * and tells the user how it went. The reportCamera result is cast to Omit. Its saved report feeds
 * the local camera cache, and its flags choose the message text and toast length. Code after
 * withContext runs again on the caller's dispatcher, not on IO, so the route, layer and toast
 * calls run where the caller runs.
 */
package unnamed

import android.widget.Toast
import de.garlavia.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.reportCoroutine(
    geoPoint: GeoPoint,
    kind: String,
    speed: Int?,
    road: String,
    bearing: Int
) {
    // The service reference is read once, before switching threads, and that same instance is
    // passed into the IO block.
    val service = cameraService
    val result = withContext(Dispatchers.IO) {
        SearchCoroutine().reportCamera(
            kind,
            geoPoint,
            speed,
            road,
            bearing,
            service
        ) as Omit
    }
    val savedReport = result.report
    // "blitzer" caches the saved cameras by id and refreshes routes. "sperrung" with an active
    // route recomputes it, as a reroute while navigating. Everything else redraws the existing
    // routes.
    if (kind == "blitzer") {
        for (camera in cameraService.toBlitzerCameras(listOf(savedReport))) {
            speedCameras[camera.id] = camera
        }
        refreshCameras(false)
    } else if (kind == "sperrung" && activeRoute != null) {
        requestRoute(if (navigating) RouteUpdateKind.REROUTE else RouteUpdateKind.NEW)
    } else {
        selectRoute(layers.selectedIndex, false, false)
    }
    // The cast yields null when the kind has no entry in the map, and then the raw kind is used as
    // the label.
    var defaultThreat = AlertTypes.alertTypeMap()[kind] as String?
    var typeLabel = defaultThreat ?: kind
    if (defaultThreat != null) {
        // This keeps the text after the first space, so "A B" becomes "B"; a name with no space is
        // kept whole.
        typeLabel = defaultThreat.substringAfter(' ', defaultThreat)
    }
    val message: String
    // The checks run in order: server not set up, then upload failed, then officially confirmed,
    // then confirmed by others, else a thank-you.
    if (!result.serverEnabled) {
        message = Strings.format(
            "{0} gespeichert (Melde-Server nicht eingerichtet)",
            typeLabel
        )
    } else if (!result.uploaded) {
        var error = result.errorMessage
        // A blank server error is replaced with a generic connectivity hint.
        if (error.isBlank()) {
            error = Strings.format("Melde-Server nicht erreichbar – bitte Internetverbindung prüfen.")
        }
        message = Strings.format(
            "{0} nur auf diesem Gerät gespeichert – {1}",
            typeLabel, error
        )
    } else if (result.officiallyConfirmed) {
        message = Strings.format("Gemeldet – amtlich bestätigt")
    } else if (result.confirmedByOthers) {
        message = Strings.format("Gemeldet – von anderen bestätigt")
    } else {
        message = Strings.format("Danke! {0} an alle Fahrer gemeldet", typeLabel)
    }
    // A failed upload to a configured server gets a long Android toast; every other outcome goes
    // through showToast.
    if (!result.serverEnabled || result.uploaded) {
        showToast(message)
    } else {
        Toast.makeText(this@reportCoroutine, message, Toast.LENGTH_LONG).show()
    }
}
