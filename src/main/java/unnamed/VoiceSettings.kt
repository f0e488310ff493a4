package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Whether spoken directions are on, kept in the "settings" preferences under "voice". */
object VoiceSettings {
    private var prefs: SharedPreferences? = null

    fun attach(context: Context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    fun setEnabled(enabled: Boolean) {
        prefs?.edit()?.putBoolean("voice", enabled)?.apply()
    }
}
