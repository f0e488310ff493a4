package unnamed

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Downloads the offered update while the dialog shows the progress, then hands the APK to the
 * installer (launched from DialogClickListener). The body is SearchCoroutine.downloadAndInstall's.
 */
class UpdateDownloadTask(
    val context: Context,
    val update: UpdateInfo,
    val dialog: Dialog,
    val bar: ProgressBar,
    val label: TextView,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val file = try {
            withContext(Dispatchers.IO) {
                BackgroundWork.downloadUpdate(context, update) { percent -> bar.post { bar.progress = percent } }
            }
        } catch (e: Exception) {
            dialog.dismiss()
            Toast.makeText(context, Strings.translate("Download fehlgeschlagen: {0}", e.message), Toast.LENGTH_LONG).show()
            return
        }
        dialog.dismiss()
        // The authority must match the FileProvider declared for packageName + ".files".
        val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
        val install = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            context.startActivity(install)
        } catch (e: Exception) {
            Toast.makeText(context, Strings.translate("Installation konnte nicht gestartet werden: {0}", e.message), Toast.LENGTH_LONG).show()
        }
    }
}
