package de.garlavia.app

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.Account
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.DensityConverter
import unnamed.EdgeToEdge
import unnamed.LanguageManager
import unnamed.SetupStep
import unnamed.Strings

/**
 * Ersteinrichtung: Sprache, Firma, Verbindung mit Lizenz und Live-Tracking, danach die Karte.
 * Ein Intent-Extra "start_step" (Name eines SetupStep) beginnt bei diesem Schritt.
 */
class SetupActivity : BaseActivity() {

    @JvmField var keyFirst = ""
    @JvmField var keySecond = ""
    @JvmField var keyThird = ""
    @JvmField var licenseKey = ""
    @JvmField var deviceToken = ""
    @JvmField var company = ""
    @JvmField var step = SetupStep.LANG

    /** The dispatch connection the setup connects (company) and sends the tracking choice to. */
    val dispatch: ApiClient by lazy { ApiClient(this) }

    lateinit var content: LinearLayout

    @JvmField
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { showStep(step) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageManager.initLanguage(this)
        content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        val pad = DensityConverter.toPixels(16f)
        content.setPadding(pad, pad, pad, pad)
        val scroll = ScrollView(this)
        scroll.addView(content)
        setContentView(scroll)
        EdgeToEdge.apply(this, scroll, false)
        val start = intent.getStringExtra("start_step")
        showStep(SetupStep.values().firstOrNull { it.name == start } ?: SetupStep.LANG)
    }

    fun showStep(step: SetupStep) {
        this.step = step
        content.removeAllViews()
        when (step) {
            SetupStep.LANG -> {
                addTitle(Strings.get("Sprache"))
                for (entry in LanguageManager.languages) {
                    addButton(entry.flag + "  " + entry.label) {
                        LanguageManager.saveLanguage(this, entry.code)
                        showStep(SetupStep.COMPANY)
                    }
                }
            }
            SetupStep.COMPANY -> {
                addTitle(Strings.get("Firma"))
                addButton(Strings.get("Weiter")) { showStep(SetupStep.CONNECT) }
            }
            SetupStep.CONNECT -> {
                addTitle(Strings.get("Lizenz"))
                addText(Account.trialDescription(this))
                addButton("🔑 " + Strings.get("Lizenz")) { startActivity(Intent(this, LicenseActivity::class.java)) }
                addButton(Strings.get("Weiter")) { showStep(SetupStep.TRACKING) }
            }
            SetupStep.TRACKING -> {
                addTitle(Strings.get("Live-Tracking"))
                addButton(Strings.get("Fertig")) { finishSetup() }
            }
        }
    }

    /** Schluessel aus einem gescannten Lizenz-Link fuer die Aktivierung beim Verbinden merken. */
    fun applyLicenseFromLink(link: String) {
        Account.parseKeyText(link)?.let { licenseKey = it }
    }

    fun finishSetup() {
        getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("setupDone", true).apply()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    fun addTitle(text: String) {
        val view = TextView(this)
        view.text = text
        view.textSize = 24f
        view.setTypeface(Typeface.DEFAULT_BOLD)
        content.addView(view)
    }

    fun addText(text: String) {
        val view = TextView(this)
        view.text = text
        view.textSize = 15f
        content.addView(view)
    }

    fun addButton(text: String, onClick: () -> Unit) {
        val button = Button(this)
        button.text = text
        button.setOnClickListener { onClick() }
        content.addView(button)
    }

    companion object {
        @JvmField var stability = 0
        @JvmField var DEFAULT_FLAG = 0

        /** Aktiviert den beim Einrichten eingegebenen Schluessel; ein Fehler wird nur angezeigt. */
        @JvmStatic
        suspend fun activateLicense(activity: SetupActivity) {
            val plate = activity.getSharedPreferences("dispatch", MODE_PRIVATE).getString("plate", "").orEmpty()
            val result = withContext(Dispatchers.IO) { Account.activateLicense(activity, activity.licenseKey, plate) }
            if (!result.ok) Toast.makeText(activity, result.message(), Toast.LENGTH_LONG).show()
        }
    }
}
