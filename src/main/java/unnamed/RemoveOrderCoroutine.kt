package unnamed

import de.garlavia.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Führt die Aktion im Kameradienst aus und nimmt das Objekt bei Erfolg aus der Liste der Objekte in der Nähe. */
suspend fun MainActivity.markCameraPassed(
    camera: CameraSpot,
    position: GeoPoint,
    bearing: Int,
    speed: Int
) {
    // Any exception counts as not removed, so the list stays unchanged.
    val removed = try {
        // The service is read before the switch to the IO dispatcher.
        val service = cameraService
        withContext(Dispatchers.IO) { OrderActionBlock(service, camera, position, bearing, speed).run() as Boolean }
    } catch (e: Exception) { false }
    if (removed) speedCameras.remove(camera.id)
}
