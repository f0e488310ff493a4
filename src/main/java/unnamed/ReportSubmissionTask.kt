/*
 * Submits an obstacle report and then updates the activity's state according to the report type.
 * Finally it tells the user whether the report was stored, uploaded or confirmed.
 */
package unnamed

import android.widget.Toast
import de.garlavia.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReportSubmissionTask(
        private val activity: MainActivity,
        private val position: GeoPoint,
        private val type: String,
        private val number: Int?,
        private val comment: String,
        private val radius: Int) {

	suspend fun run() {
		val cameraService = activity.cameraService
		// Only the submission runs on Dispatchers.IO; the activity updates below run in the
		// caller's context.
		val result = withContext(Dispatchers.IO) {
			SearchCoroutine().reportCamera(type, position, number, comment, radius, cameraService) as Omit
		}
		val cams = result.report

		// A "blitzer" report adds the returned camera to liveCameras by id. A "sperrung" report
		// with a destination set recalculates the route, using REROUTE while navigating. Any other
		// type redraws the routes.
		if (type == "blitzer") {
			// Gemeldeten Blitzer sofort in die Live-Blitzer-Liste übernehmen
			for (camera in activity.cameraService.toBlitzerCameras(listOf(cams))) {
				activity.speedCameras[camera.id] = camera
			}
			activity.refreshCameras(false)
		} else if (type == "sperrung" && activity.activeRoute != null) {
			activity.requestRoute(if (activity.navigating) RouteUpdateKind.REROUTE else RouteUpdateKind.NEW)
		} else {
			activity.layers.setRoute(activity.layers.routes, activity.layers.selectedIndex)
		}
		// Anzeigename des Meldungstyps (Teil nach dem ersten Leerzeichen)
		var label = type
		val typeLabel = AlertTypes.alertTypeMap()[type] as String?
		// The label is the text after the first space, so "A B" gives "B"; without a space the
		// whole label is used.
		if (typeLabel != null) label = typeLabel.substringAfter(' ', typeLabel)
		val message = if (!result.serverEnabled) {
			Strings.tr("{0} gespeichert (Melde-Server nicht eingerichtet)", label)
		} else if (!result.uploaded) {
			Strings.tr("{0} nur auf diesem Gerät gespeichert – {1}", label,
				if (result.errorMessage.isBlank()) Strings.tr("Melde-Server nicht erreichbar – bitte Internetverbindung prüfen.") else result.errorMessage)
		} else if (result.officiallyConfirmed) {
			Strings.tr("Gemeldet – amtlich bestätigt")
		} else if (result.confirmedByOthers) {
			Strings.tr("Gemeldet – von anderen bestätigt")
		} else {
			Strings.tr("Danke! {0} an alle Fahrer gemeldet", label)
		}
		// Only a configured server that did not receive the upload gets a long Toast; every other
		// outcome goes through showToast.
		if (result.serverEnabled && !result.uploaded) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
		} else {
			activity.showToast(message)
		}
	}
}
