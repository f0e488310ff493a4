package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * The driver's answer on a speed camera ahead (CameraReportLambda type 0), on the IO dispatcher:
 * confirmed, the camera is reported again at the position under its report type; the result is
 * whether the server counts it as confirmed. A camera said to be gone sends nothing here (the
 * report server of this version takes no denial) and gives false.
 */
class CameraLookupCoroutine(
    private val service: CameraService,
    private val type: String,
    private val confirmed: Boolean,
    private val position: GeoPoint,
    completion: Any?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        if (!confirmed) return false
        val config = service.getServerConfig() ?: return false
        val result = service.sendReport(config, type, position, null, null, -1)
        if (!result.ok) throw ConfigException(result.error)
        return result.confirmed
    }
}
