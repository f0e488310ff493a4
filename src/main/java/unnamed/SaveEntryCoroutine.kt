package unnamed

import android.widget.Toast
import de.garlavia.app.WerksActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs saveEntryCoroutine in a scope (PlaceSaveListener launches it in the activity's lifecycle scope). */
class SaveEntryCoroutine(
    private val dispatch: ApiClient, private val name: String, private val type: PlaceType, private val werk: String,
    private val loc: GeoPoint, private val note: String, private val cameraService: CameraService, private val activity: WerksActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = saveEntryCoroutine(dispatch, name, type, werk, loc, note, cameraService, activity)
}

suspend fun saveEntryCoroutine(
    dispatch: ApiClient, name: String, type: PlaceType, werk: String,
    loc: GeoPoint, note: String, cameraService: CameraService, activity: WerksActivity
) {
    var syncDone = false
    var apiDone = false
    var errMsg = ""

    // Only if connected
    if (dispatch.isNaviActive) {
        // A failed dispatch save is ignored, and the API save below still runs.
        try {
            withContext(Dispatchers.IO) {
                dispatch.saveEntry(name, type.name, werk, loc, note, true)
            }
            syncDone = true
        } catch (e: Exception) {}
    }

    // Always
    try {
        apiDone = withContext(Dispatchers.IO) {
            cameraService.saveEntry(name, type.name, werk, loc, note, false)
        }
    } catch (e: Exception) {
        // Only a `ConfigException` supplies a message. Other failures fall back to the generic text.
        if (e is ConfigException) errMsg = e.message ?: ""
    }

    val msg = when {
        // Success on either channel counts as saved for everyone.
        apiDone || syncDone -> Strings.tr("Für alle Fahrer gespeichert")
        !errMsg.isBlank() -> Strings.tr("Auf dem Handy gespeichert – {0}", errMsg)
        else -> Strings.tr("Auf dem Handy gespeichert – Server nicht erreichbar")
    }
    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
}
