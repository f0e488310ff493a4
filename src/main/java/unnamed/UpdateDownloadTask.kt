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
 * installer (launched from DialogClickListener), through SearchCoroutine.downloadAndInstall.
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
        SearchCoroutine().downloadAndInstall(context, update, dialog, bar, label)
    }
}
