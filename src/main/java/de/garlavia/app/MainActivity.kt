/*
 * The launcher and the app's main map screen, built in code: the map fills the screen and the
 * controls lie on top of it. Each area of the app joins its controls and classes here.
 */
package de.garlavia.app

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import unnamed.Account
import unnamed.BaseActivity
import unnamed.EdgeToEdge
import unnamed.LanguageManager
import unnamed.MapStyleLoader

class MainActivity : BaseActivity() {

    lateinit var mapView: MapView

    @JvmField
    var map: MapLibreMap? = null

    /** The licence screen as a gate: while the licence state stays blocked, the app closes. */
    @JvmField
    val licenseGate: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_OK) finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageManager.initLanguage(this)
        settings = getSharedPreferences("settings", 0)
        MapLibre.getInstance(this)
        val root = FrameLayout(this)
        mapView = MapView(this)
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync { map ->
            this.map = map
            loadMapStyle(map)
        }
        root.addView(mapView, FrameLayout.LayoutParams(-1, -1))
        setContentView(root)
        EdgeToEdge.apply(this, root, true)
        // First run: the setup walks its steps and opens the map when it is done.
        if (!getSharedPreferences("settings", 0).getBoolean("setupDone", false)) {
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }
        handleNavigationState()
    }

    /** Day or night style, from the week-long cache or the style server, recoloured for driving. */
    fun loadMapStyle(map: MapLibreMap) {
        // The mask 48 and the value 32 are UI_MODE_NIGHT_MASK and UI_MODE_NIGHT_YES.
        val night = resources.configuration.uiMode and 48 == 32
        @Suppress("UNCHECKED_CAST")
        val loader = MapStyleLoader(night, this, null) as suspend CoroutineScope.() -> String?
        lifecycleScope.launch {
            val style = withContext(Dispatchers.IO, loader)
            if (style != null) map.setStyle(Style.Builder().fromJson(style))
        }
    }

    /** Opens the licence screen as a gate when the licence or trial no longer allows use. */
    fun handleNavigationState() {
        if (Account.isTrialOver(this)) {
            licenseGate.launch(Intent(this, LicenseActivity::class.java).putExtra("license_gate", true))
        }
    }

    lateinit var settings: SharedPreferences

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    // HUB-orders
    // HUB-actions
    // HUB-services
    // HUB-feedback
    // HUB-planner
    // HUB-menu
    // HUB-dialogs

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }
}
