/*
 * Runs as a suspend lambda that does one of two jobs, chosen by the constructor that built it. One
 * job sends feedback about a single speed camera; the other works out which cameras lie along a
 * route and puts them on the map. Each job does its slow part through withContext on a background
 * dispatcher, then writes the result back into MainActivity state.
 */
package unnamed

import de.garlavia.app.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CameraReportLambda : suspend (CoroutineScope) -> Unit {
    /**
     * Selects the branch in invoke: 1 for the route constructor and 0 for the feedback
     * constructor; data, flag and payload change meaning with it.
     */
    private val type: Int
    private val data: Any?
    private val activity: MainActivity
    private val flag: Boolean
    private val payload: Any?

    constructor(
        route: RoutePath,
        activity: MainActivity,
        announceEmpty: Boolean,
        cameras: List<CameraSpot>,
    ) {
        this.type = 1
        this.data = route
        this.activity = activity
        this.flag = announceEmpty
        this.payload = cameras
    }

    constructor(
        activity: MainActivity,
        camera: CameraSpot,
        confirmed: Boolean,
        position: GeoPoint,
    ) {
        this.type = 0
        this.activity = activity
        this.data = camera
        this.flag = confirmed
        this.payload = position
    }

    override suspend fun invoke(scope: CoroutineScope) {
        if (this.type == 0) {
            // Rückmeldung zu einem Blitzer an den Dienst senden.
            val data = this.data as CameraSpot
            // When the call returns true, the camera is removed from activity.speedCameras by its
            // id and the camera display is refreshed.
            val confirmed = try {
                withContext(
                    Dispatchers.IO,
                    CameraLookupCoroutine(activity.cameraService, data.cameraType, this.flag, this.payload as GeoPoint, null),
                )
            } catch (e: Exception) {
                // Cancellation is rethrown so the calling coroutine still stops; any other failure
                // ends invoke quietly.
                if (e is CancellationException) throw e
                // Nothing was sent, so no thank-you toast is shown.
                return
            }
            if (confirmed) {
                activity.speedCameras.remove(data.id)
                activity.refreshCameras(false)
            }
            // Shown after every call that returns, whether the result was true or false.
            activity.showToast(Strings.translate("Danke f\u00fcr die R\u00fcckmeldung"))
        } else {
            // Blitzer entlang der Route ermitteln und anzeigen.
            val route = this.data as RoutePath
            @Suppress("UNCHECKED_CAST")
            val list = withContext(Dispatchers.Default) { ContinuationTask(8, this@CameraReportLambda.payload as List<CameraSpot>, route).run() } as List<ScoredPlace>
            // The route may have been replaced while the list was being computed; this identity
            // check drops a stale result instead of overwriting the newer route's cameras.
            if (route === activity.cameraRoutePath) {
                activity.routeCameras = list
                // The second argument is false only while navigating with camera warnings switched
                // off.
                activity.layers.setCameras(
                    activity.buildCandidateList(),
                    !(activity.navigating && !activity.isCameraWarningEnabled()),
                )
                activity.updateCameraInfo()
                if (this.flag && activity.isCameraWarningEnabled() && list.isEmpty()) {
                    // Compared by identity, so the empty-route toast appears once per route object
                    // and not on every recomputation for it.
                    if (activity.noCamerasToastRoute !== route.route) {
                        activity.noCamerasToastRoute = route.route
                        activity.showToast(Strings.translate("Keine Blitzer auf dieser Route (Daten aus OpenStreetMap & Meldungen)"))
                    }
                }
            }
        }
    }
}
