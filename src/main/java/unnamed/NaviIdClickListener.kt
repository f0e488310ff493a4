/*
 * Handles a dialog button by either sharing the Navi-ID through a chooser or copying it to the
 * clipboard with a toast. The action is fixed by which constructor was used; the clicked button
 * index is ignored.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

class NaviIdClickListener : DialogInterface.OnClickListener {

	// 0: Navi-ID teilen, 1: Navi-ID in die Zwischenablage kopieren
	private val mode: Int
	private val naviId: String
	private val host: BaseActivity

	/**
	 * Argument order (host, naviId) selects copy mode.
	 */
	constructor(host: BaseActivity, naviId: String) {
		mode = 1
		this.host = host
		this.naviId = naviId
	}

	/**
	 * Argument order (naviId, host) selects share mode.
	 */
	constructor(naviId: String, host: BaseActivity) {
		mode = 0
		this.naviId = naviId
		this.host = host
	}

	override fun onClick(dialog: DialogInterface, which: Int) {
		when (mode) {
			0 -> host.startActivity(
				Intent.createChooser(
					Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
						Intent.EXTRA_TEXT,
						Strings.tr("Meine Tourlotse Navi-ID: {0} – damit kannst du mir Aufträge schicken (Disponenten-Seite → Fahrer & Fahrzeuge → Fremdfahrer).", naviId)
					),
					Strings.tr("Navi-ID teilen")
				)
			)
			else -> {
				// The clip label is "Navi-ID"; the toast confirms the copy.
				host.getSystemService(Context.CLIPBOARD_SERVICE).let { it as ClipboardManager }
					.setPrimaryClip(ClipData.newPlainText("Navi-ID", naviId))
				UiUtils.showToast(host, Strings.tr("Navi-ID kopiert"))
			}
		}
	}

}
