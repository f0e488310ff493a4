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
import unnamed.resolveOrderAddress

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
    /** The dispatch (company) connection: orders, order status, company links. */
    val dispatch: unnamed.ApiClient by lazy { unnamed.ApiClient(this) }

    /** The speed camera sources (offline index, OSM, the report server). */
    val cameraService: unnamed.CameraService by lazy { unnamed.CameraService(this) }

    /** The speed cameras known along the route, by id. */
    @JvmField
    val speedCameras = HashMap<String, unnamed.CameraSpot>()

    /** Draws the known speed cameras on the map (always redrawn, so [force] changes nothing). */
    fun refreshCameras(force: Boolean) {
        layers.setCameras(ArrayList(speedCameras.values), true)
    }

    /** Starts the navigation to the order: its address is looked up (or read from its picture). */
    fun openOrder(order: unnamed.Order) {
        val title = if (order.customer.isBlank()) order.formatAddress() else order.customer
        lifecycleScope.launch { resolveOrderAddress(order, title, order.status) }
    }

    /** "Annehmen & losfahren" of a new order's notification: accepting is driving there. */
    fun acceptOrder(order: unnamed.Order) {
        openOrder(order)
    }

    /** "Ablehnen" of a new order's notification: the status "abgelehnt" goes to the dispatch server. */
    fun declineOrder(order: unnamed.Order) {
        lifecycleScope.launch(block = unnamed.ServiceCoroutine(this, order.id, "abgelehnt", null, 6))
    }

    // HUB-services
    // HUB-feedback
    companion object {
        /** Read by click handlers before they touch the screen (the class's initialisation); always 0. */
        @JvmField
        var startMode = 0
    }

    /** The favourite key (home, work ...) the next place found by search or address entry is saved under. */
    @JvmField
    var destinationName: String? = null

    /** The current destination: the order or place driven to (null without one). */
    @JvmField
    var activeRoute: unnamed.CurrentOrder? = null

    /** Saves the place as the favourite fav_<key>: latitude, longitude and label as JSON. */
    fun setTarget(key: String, target: unnamed.Customer) {
        settings.edit().putString(
            "fav_$key",
            org.json.JSONObject().put("lat", target.coord.lat).put("lon", target.coord.lon).put("label", target.label).toString()
        ).apply()
    }

    /** A menu action by its tile key; "search" asks for a place and looks it up. */
    fun handleAction(action: String) {
        when (action) {
            "search" -> {
                val field = android.widget.EditText(this)
                field.hint = unnamed.Strings.translate("Suchen")
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(unnamed.Strings.translate("Suchen"))
                    .setView(field)
                    .setPositiveButton(unnamed.Strings.translate("Suchen")) { _, _ -> findPlace(field.text.toString().trim(), destinationName, null, null) }
                    .setNegativeButton(unnamed.Strings.translate("Abbrechen"), null)
                    .show()
            }
        }
    }

    /**
     * Address entry, filled from place: the found place is saved as favourite under key (or the
     * pending destinationName), else it becomes the destination, for an order with its id and status.
     */
    @JvmOverloads
    fun showAddressDialog(place: unnamed.AddressData? = null, key: String? = null, title: String? = null, orderId: String? = null, request: String? = null) {
        val layout = android.widget.LinearLayout(this)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        val labels = listOf("Name", "Straße", "Hausnummer", "PLZ", "Ort", "Land")
        val values = listOf(place?.name, place?.street, place?.number, place?.zip, place?.city, place?.country)
        val fields = labels.indices.map { i ->
            android.widget.EditText(this).apply {
                hint = unnamed.Strings.translate(labels[i])
                setText(values[i].orEmpty())
                layout.addView(this)
            }
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(title ?: unnamed.Strings.translate("Adresse eingeben"))
            .setView(layout)
            .setPositiveButton(unnamed.Strings.translate("Suchen")) { _, _ ->
                val t = fields.map { it.text.toString().trim() }
                val query = listOf((t[1] + " " + t[2]).trim(), (t[3] + " " + t[4]).trim(), t[5])
                    .filter { it.isNotBlank() }.joinToString(", ")
                findPlace(query, key ?: destinationName, orderId, request)
            }
            .setNegativeButton(unnamed.Strings.translate("Abbrechen"), null)
            .show()
    }

    /** Looks the text up (Photon); the first hit is saved as favourite key, else it becomes the destination. */
    fun findPlace(query: String, key: String?, orderId: String?, request: String?) {
        lifecycleScope.launch {
            val hit = try { unnamed.PhotonGeocoder().search(query) } catch (e: Exception) { null }
            if (hit == null) {
                showToast(unnamed.Strings.translate("Adresse nicht gefunden"))
            } else if (key != null) {
                destinationName = null
                setTarget(key, hit.first)
            } else {
                activeRoute = unnamed.CurrentOrder(hit.first, request, orderId)
            }
        }
    }

    // HUB-planner
    // HUB-menu
    /** The driver's last known position (null until the first fix). */
    @JvmField
    var currentPosition: unnamed.GeoPoint? = null

    @JvmField
    var navigating = false

    /** The overlays drawn into the map style's GeoJSON sources. */
    @JvmField
    val layers = unnamed.MapLayers(this)

    /** The via stop (e.g. a truck parking) the next route goes through. */
    @JvmField
    var currentLocationInfo: unnamed.Customer? = null

    /** The stored distance of the current route in metres; cleared when the stops change. */
    @JvmField
    var distanceMeters: Double? = null

    /** Title of a traffic incident's detail dialog: its kind. */
    fun incidentLabel(event: unnamed.TrafficEvent): String = unnamed.Strings.translate(
        when {
            event.closed || event.type == "ROAD_CLOSURE" -> "Sperrung"
            event.type == "ROAD_WORK" -> "Baustelle"
            event.type == "ACCIDENT" -> "Unfall"
            event.type == "HAZARD" -> "Gefahr"
            event.type == "JAM" -> "Stau"
            else -> "Verkehrsmeldung"
        }
    )

    /**
     * Sends a report of the type (blitzer, stau, unfall, hindernis ...) at the point to the report
     * server; speed (a number as text) only for speed cameras. The answer is shown as a toast.
     */
    fun laneText(point: unnamed.GeoPoint, type: String, speed: String?) {
        val cameras = unnamed.CameraService(this)
        lifecycleScope.launch {
            val message = withContext(Dispatchers.IO) {
                val server = cameras.getServerConfig()
                if (server == null) {
                    unnamed.Strings.translate("Kein Melde-Server eingerichtet")
                } else {
                    try {
                        val result = cameras.sendReport(server, type, point, speed?.toIntOrNull(), null, -1)
                        if (result.ok) unnamed.Strings.translate("Danke – Meldung gesendet.") else result.error
                    } catch (e: Exception) {
                        unnamed.Strings.translate("Melde-Server nicht erreichbar")
                    }
                }
            }
            showToast(message)
        }
    }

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
