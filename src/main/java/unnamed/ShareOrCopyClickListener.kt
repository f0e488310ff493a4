/*
 * Acts as a dialog button listener that either shares the Navi-ID as plain text through the system
 * chooser or copies it to the clipboard and shows a toast. Only the constructor's parameter order
 * decides which: (activity, naviId) sets mode 1 for copying, and (naviId, activity) sets mode 0
 * for sharing. The onClick handler ignores both the dialog and the button index.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

// Mode 0 shares the Navi-ID, any other mode copies it to the clipboard.
class ShareOrCopyClickListener : DialogInterface.OnClickListener {
    val mode: Int
    val naviId: String
    val activity: BaseActivity

    /**
     * Swapping the argument order switches from copying to sharing, because both constructors take
     * the same two types.
     */
    constructor(activity: BaseActivity, naviId: String) {
        mode = 1
        this.activity = activity
        this.naviId = naviId
    }

    constructor(naviId: String, activity: BaseActivity) {
        mode = 0
        this.naviId = naviId
        this.activity = activity
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val msg: String = Strings.format(
                    "Meine Fahrtlotse Navi-ID: {0} – damit kannst du mir Aufträge schicken (Disponenten-Seite → Fahrer & Fahrzeuge → Fremdfahrer).",
                    this.naviId
                )
                // The chooser wrapper shows an app picker titled with the formatted string, rather
                // than opening a default app directly.
                activity.startActivity(
                    Intent.createChooser(
                        Intent("android.intent.action.SEND").setType("text/plain")
                            .putExtra("android.intent.extra.TEXT", msg), Strings.format("Navi-ID teilen")
                    )
                )
            }
            else -> {
                val context: Context = activity
                // Here "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                val clipboard =
                    context.getSystemService("clipboard") as ClipboardManager
                // The clip carries only the bare ID, under the label "Navi-ID", without the
                // explanatory sentence used for sharing.
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "Navi-ID",
                        this.naviId
                    )
                )
                UiUtils.showToast(
                    context,
                    Strings.format("Navi-ID kopiert")
                )
            }
        }
    }
}
