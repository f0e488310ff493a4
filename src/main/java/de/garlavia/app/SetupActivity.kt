/*
 * Walks a first-time user through language, company, license and live-tracking screens by
 * rebuilding one vertical LinearLayout inside a ScrollView for each SetupStep. showStep records
 * the current step in step, clears the content and adds titles, texts and buttons whose click
 * lambdas mostly call showStep for the next step. Company access data are written into
 * dispatch.secondary before connect launches ServiceCoroutine kind 12, which reports into a status
 * TextView. finishSetup marks setupDone in the "settings" preferences, opens MainActivity and
 * closes this screen.
 */
package de.garlavia.app

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.Account
import unnamed.ActivityActionHandler
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.DensityConverter
import unnamed.EdgeToEdge
import unnamed.LanguageManager
import unnamed.RecordAudioPermissionAction
import unnamed.ScanResult
import unnamed.ServiceCoroutine
import unnamed.SetupStep
import unnamed.Strings
import unnamed.UiUtils

/**
 * Ersteinrichtung: Sprache, Firma, Verbindung mit Lizenz und Live-Tracking, danach die Karte.
 * Ein Intent-Extra "start_step" (Name eines SetupStep) beginnt bei diesem Schritt.
 */
class SetupActivity : BaseActivity() {

    /**
     * In the CONNECT step keyFirst is saved as the dispatch url, keySecond as the token and
     * keyThird as the plate; a non-blank keyFirst is what starts that automatic connect.
     */
    @JvmField var keyFirst = ""
    @JvmField var keySecond = ""
    @JvmField var keyThird = ""
    /**
     * Set by applyLicenseFromLink and read by activateLicense.
     */
    @JvmField var licenseKey = ""
    @JvmField var deviceToken = ""
    /**
     * Shown in the tracking consent text; when blank, dispatch.company is used, then the text
     * "eigene Firma".
     */
    @JvmField var company = ""
    /**
     * The step on screen; the permission callback draws it again.
     */
    @JvmField var step = SetupStep.LANG

    /** The dispatch connection the setup connects (company) and sends the tracking choice to. */
    val dispatch: ApiClient by lazy { ApiClient(this) }

    /**
     * Assigned in onCreate before the first showStep; any earlier use throws
     * UninitializedPropertyAccessException.
     */
    lateinit var content: LinearLayout

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    @JvmField
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // A location permission given after the consent lets the tracking start now.
            UiUtils.startTrackingIfAllowed(this)
            // Redrawing the current step refreshes the consent box and the microphone button's
            // permission state.
            showStep(step)
        }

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
        // An unknown or missing name falls back to LANG; names match case-sensitively, so
        // "TRACKING" opens the consent screen but "tracking" starts at LANG.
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
                addButton("📷 " + Strings.get("Eigene Firma (QR-Code)")) { startScan() }
                // The company's access data, as the orders screen asks for them.
                val form = layoutInflater.inflate(R.layout.dialog_credentials, content, false)
                LanguageManager.translateView(form)
                // Each !! throws NullPointerException if the layout lacks that id.
                val plate = form.findViewById<EditText>(R.id.inKennzeichen)!!
                val driver = form.findViewById<EditText>(R.id.inFahrer)!!
                val url = form.findViewById<EditText>(R.id.inUrl)!!
                val token = form.findViewById<EditText>(R.id.inToken)!!
                // Filled from the stored values, so coming back to this step shows the last entry.
                plate.setText(dispatch.plate)
                driver.setText(dispatch.driver)
                url.setText(dispatch.url)
                token.setText(dispatch.token)
                content.addView(form)
                val status = addText("")
                addButton(Strings.get("Spedition verbinden")) {
                    // The trimmed values are stored with apply() before connect runs, so the
                    // connection started next can read them from the same preferences.
                    dispatch.secondary.edit().putString("plate", plate.text.toString().trim())
                        .putString("driver", driver.text.toString().trim()).putString("url", url.text.toString().trim())
                        .putString("token", token.text.toString().trim()).apply()
                    connect(status)
                }
                // Continues without connecting; the connection is optional here.
                addButton(Strings.get("Weiter")) { showStep(SetupStep.CONNECT) }
            }
            SetupStep.CONNECT -> {
                addTitle(Strings.get("Lizenz"))
                addText(Account.trialDescription(this))
                addButton("🔑 " + Strings.get("Lizenz")) { startActivity(Intent(this, LicenseActivity::class.java)) }
                addButton(Strings.get("Weiter")) { showStep(SetupStep.TRACKING) }
                // A scanned setup code brings the company's address, access code and plate: connect with them.
                if (keyFirst.isNotBlank()) {
                    dispatch.secondary.edit().putString("url", keyFirst).putString("token", keySecond).putString("plate", keyThird).apply()
                    connect(addText(""))
                }
            }
            SetupStep.TRACKING -> {
                addTitle(Strings.get("Live-Tracking"))
                val consent = CheckBox(this)
                // Example: company "" and dispatch.company "Muster" give "Ich fahre ab jetzt für
                // Muster ...".
                consent.text = Strings.get("Ich fahre ab jetzt für {0} (Live-Tracking an diese Firma)", company.ifBlank { dispatch.company.ifBlank { Strings.get("eigene Firma") } })
                consent.isChecked = UiUtils.hasTrackingConsent(this)
                // The listener is attached after isChecked is set, so drawing the step does not
                // store the consent again or ask for permission.
                consent.setOnCheckedChangeListener { _, checked ->
                    UiUtils.setTrackingConsent(this, checked)
                    // 0 is PackageManager.PERMISSION_GRANTED; the consent is stored even if the
                    // location permission is then refused.
                    if (checked && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                        permissionLauncher.launch(arrayOf("android.permission.ACCESS_FINE_LOCATION"))
                    }
                }
                content.addView(consent)
                // Read once when the step is drawn; it stays as is until showStep runs again.
                val micGranted = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0
                addButton("🎤 " + Strings.get("Sprachsteuerung: Mikrofon erlauben")) { RecordAudioPermissionAction(micGranted, this).invoke() }
                addButton(Strings.get("Fertig")) { finishSetup() }
            }
        }
    }

    /** Scannt den QR-Code der Firma oder einer Lizenz; ActivityActionHandler kind 5 nimmt das Ergebnis. */
    fun startScan() {
        GmsBarcodeScanning.getClient(this).startScan()
            .addOnSuccessListener { ActivityActionHandler(5, this).convert(ScanResult(it.rawValue)) }
    }

    /** Verbindet mit der Spedition (ServiceCoroutine kind 12); status zeigt Fortschritt oder Fehler. */
    fun connect(status: TextView) {
        // Launched in lifecycleScope, so the connection is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch(block = ServiceCoroutine(this, status, null, 12))
    }

    /** Schluessel aus einem gescannten Lizenz-Link fuer die Aktivierung beim Verbinden merken. */
    fun applyLicenseFromLink(link: String) {
        // A link that parseKeyText cannot read leaves the previous key unchanged.
        Account.parseKeyText(link)?.let { licenseKey = it }
    }

    fun finishSetup() {
        // apply() writes the flag in memory at once and to disk in the background.
        getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("setupDone", true).apply()
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the setup from the back stack, so Back from the map does not return
        // here.
        finish()
    }

    fun addTitle(text: String) {
        val view = TextView(this)
        view.text = text
        view.textSize = 24f
        view.setTypeface(Typeface.DEFAULT_BOLD)
        content.addView(view)
    }

    fun addText(text: String): TextView {
        val view = TextView(this)
        view.text = text
        view.textSize = 15f
        content.addView(view)
        return view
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
            // A missing plate becomes "", never null.
            val plate = activity.getSharedPreferences("dispatch", MODE_PRIVATE).getString("plate", "").orEmpty()
            // The activation runs on the IO dispatcher; after withContext returns, the toast is
            // shown on the caller's dispatcher.
            val result = withContext(Dispatchers.IO) { Account.activateLicense(activity, activity.licenseKey, plate) }
            if (!result.ok) Toast.makeText(activity, result.message(), Toast.LENGTH_LONG).show()
        }
    }
}
