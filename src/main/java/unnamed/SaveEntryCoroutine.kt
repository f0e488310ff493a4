package unnamed

import android.widget.Toast
import de.garlavia.app.WerksActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveEntryCoroutine(
    sync: SyncConnection, uuid: String, type: WerksType, comment: String,
    loc: EntryLocation, er: String, api: EntryApi, activity: WerksActivity
) {
    var syncDone = false
    var apiDone = false
    var errMsg = ""

    // Only if connected
    if (sync.isConnected()) {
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
        // Only an `ApiException` supplies a message. Other failures fall back to the generic text.
        if (e is ApiException) errMsg = e.message ?: ""
    }

    val msg = when {
        // Success on either channel counts as saved for everyone.
        apiDone || syncDone -> Strings.tr("Für alle Fahrer gespeichert")
        !errMsg.isBlank() -> Strings.tr("Auf dem Handy gespeichert – {0}", errMsg)
        else -> Strings.tr("Auf dem Handy gespeichert – Server nicht erreichbar")
    }
    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
}
