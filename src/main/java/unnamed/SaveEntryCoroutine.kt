package unnamed

import android.widget.Toast
import de.garlavia.app.WerksActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs saveEntryCoroutine in a scope (PlaceSaveListener launches it in the activity's lifecycle scope). */
class SaveEntryCoroutine(
    private val sync: ApiClient, private val uuid: String, private val type: PlaceType, private val comment: String,
    private val loc: GeoPoint, private val er: String, private val api: CameraService, private val activity: WerksActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = saveEntryCoroutine(sync, uuid, type, comment, loc, er, api, activity)
}

suspend fun saveEntryCoroutine(
    sync: ApiClient, uuid: String, type: PlaceType, comment: String,
    loc: GeoPoint, er: String, api: CameraService, activity: WerksActivity
) {
    var syncDone = false
    var apiDone = false
    var errMsg = ""

    // Only if connected
    if (sync.isNaviActive) {
        // A failed sync save is ignored, and the API save below still runs.
        try {
            withContext(Dispatchers.IO) {
                sync.saveEntry(uuid, type.name, comment, loc, er, true)
            }
            syncDone = true
        } catch (e: Exception) {}
    }

    // Always
    try {
        apiDone = withContext(Dispatchers.IO) {
            api.saveEntry(uuid, type.name, comment, loc, er, false)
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
