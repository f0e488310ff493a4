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
			submitObstacleReport(type, position, number, comment, radius, cameraService)
		}
		val cams = result.camera

		// A "blitzer" report adds the returned camera to liveCameras by id. A "sperrung" report
		// with a destination set recalculates the route, using REROUTE while navigating. Any other
		// type reloads and redraws hazards.
		if (type == "blitzer") {
			// Gemeldeten Blitzer sofort in die Live-Blitzer-Liste übernehmen
			for (camera in activity.cameraService.toLiveCameras(listOf(cams))) {
				activity.liveCameras[camera.id] = camera
			}
			activity.updateWarnings(false)
		} else if (type == "sperrung" && activity.destination != null) {
			activity.calculateRoute(if (activity.navigating) RouteMode.REROUTE else RouteMode.NEW)
		} else {
			activity.hazards = activity.services.loadHazards(activity.hazards)
			activity.renderHazards(activity.activeRoute)
		}
		// Anzeigename des Meldungstyps (Teil nach dem ersten Leerzeichen)
		var label = type
		val typeLabel = CameraService.typeLabels[type]
		// The label is the text after the first space, so "A B" gives "B"; without a space the
		// whole label is used.
		if (typeLabel != null) label = typeLabel.substringAfter(' ', typeLabel)
		val message = if (!result.serverConfigured) {
			Strings.tr("{0} gespeichert (Melde-Server nicht eingerichtet)", label)
		} else if (!result.uploaded) {
			Strings.tr("{0} nur auf diesem Gerät gespeichert – {1}", label,
				if (result.error.isBlank()) Strings.tr("Melde-Server nicht erreichbar – bitte Internetverbindung prüfen.") else result.error)
		} else if (result.officiallyConfirmed) {
			Strings.tr("Gemeldet – amtlich bestätigt")
		} else if (result.confirmedByOthers) {
			Strings.tr("Gemeldet – von anderen bestätigt")
		} else {
			Strings.tr("Danke! {0} an alle Fahrer gemeldet", label)
		}
		// Only a configured server that did not receive the upload gets a long Toast; every other
		// outcome goes through showMessage.
		if (result.serverConfigured && !result.uploaded) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
		} else {
			activity.showMessage(message)
		}
	}
}
