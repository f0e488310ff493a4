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
import unnamed.parseGeocodeResults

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
        // The main menu's button (until the main screen's own buttons come in).
        val menuButton = android.widget.Button(this)
        menuButton.text = unnamed.Strings.get("Menü")
        menuButton.setTextColor(android.graphics.Color.WHITE)
        menuButton.setBackgroundColor(android.graphics.Color.rgb(0x10, 0x20, 0x30))
        menuButton.setOnClickListener { openMainMenu() }
        root.addView(menuButton, FrameLayout.LayoutParams(-2, -2, android.view.Gravity.TOP or android.view.Gravity.END))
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

    /** Place search: Photon for free text and for an address by its fields. */
    val services by lazy { unnamed.SearchServices(unnamed.PhotonGeocoder()) }

    /** Speed (km/h) and heading (degrees) of the last position fix. */
    @JvmField
    var currentSpeed = 0

    @JvmField
    var currentHeading = 0

    /** The dispatch orders (own and navi) as last loaded by [refreshOrders]. */
    @JvmField
    var orders: List<unnamed.Order> = emptyList()

    /**
     * Reloads the dispatch orders in the background; a failure is shown only when [force] is set
     * (the driver asked, or the orders just changed), the periodic reload stays silent.
     */
    fun refreshOrders(force: Boolean) {
        if (!dispatch.isNaviActive) return
        lifecycleScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                orders = withContext(Dispatchers.IO) { unnamed.ServiceCoroutine(dispatch, null).run(this) } as List<unnamed.Order>
            } catch (e: Exception) {
                if (force) showToast(e.message ?: unnamed.Strings.translate("Keine Verbindung zur Spedition"))
            }
        }
    }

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

    /** The favourite customers (address book, file import). */
    val customers by lazy { unnamed.CustomerBook(this) }

    /** Places matching the typed text (Photon), as suggestions for the search. */
    suspend fun searchSuggestions(s: String): List<Any?> = withContext(Dispatchers.IO) {
        val geocoder = services.tertiary
        geocoder.parseGeocodeResults(geocoder.httpGet(geocoder.baseUrl + "/api?q=" + java.net.URLEncoder.encode(s, "UTF-8") + "&lang=" + geocoder.getLanguage()))
    }

    /** Drives to the destination: it becomes the current route target. */
    fun navigateTo(destination: unnamed.Destination) {
        activeRoute = unnamed.CurrentOrder(destination.customer, null, destination.order?.id)
    }

    /** A text line over the map (top or bottom edge), added on first use. */
    private fun mapLabel(gravity: Int): android.widget.TextView = android.widget.TextView(this).also {
        (mapView.parent as FrameLayout).addView(it, FrameLayout.LayoutParams(-1, -2, gravity))
    }

    /** The route line at the bottom of the map: distance and time, or what a search found. */
    val routeInfo: android.widget.TextView by lazy { mapLabel(android.view.Gravity.BOTTOM) }

    /** The street being driven on, at the top of the map. */
    val streetName: android.widget.TextView by lazy { mapLabel(android.view.Gravity.TOP) }

    /** Spoken announcements. */
    val voice by lazy { unnamed.TextToSpeechManager(this, null) }

    /** The row shown over the map (a message or its actions); null without one. */
    @JvmField
    var actionRow: android.widget.LinearLayout? = null

    /** Takes the row shown over the map away. */
    fun removeOverlayView() {
        actionRow?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
        actionRow = null
    }

    /** Shows the text as the row over the map; unless [keep], it goes after [durationMs] if still shown. */
    fun showVoiceOverlay(text: String, keep: Boolean, durationMs: Long) {
        removeOverlayView()
        val row = android.widget.LinearLayout(this)
        row.addView(android.widget.TextView(this).apply { this.text = text })
        (mapView.parent as FrameLayout).addView(row, FrameLayout.LayoutParams(-1, -2, android.view.Gravity.TOP))
        actionRow = row
        if (!keep) lifecycleScope.launch {
            kotlinx.coroutines.delay(durationMs)
            if (actionRow === row) removeOverlayView()
        }
    }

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

    /** The main menu screen; its result names the tapped tile ("menu_action"). */
    @JvmField
    val mainMenu: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val action = result.data?.getStringExtra("menu_action")
            if (result.resultCode == RESULT_OK && action != null) onMenuAction(action)
        }

    /** Opens the main menu with the state its tiles show. */
    fun openMainMenu() {
        val tracking = when {
            unnamed.UiUtils.isTrackingActive(this) -> "on"
            unnamed.UiUtils.hasTrackingConsent(this) && unnamed.UiUtils.isTrackingPaused(this) -> "paused"
            else -> null
        }
        mainMenu.launch(
            Intent(this, MenuActivity::class.java)
                .putExtra("has_route", activeRoute != null)
                .putExtra("nav", navigating)
                .putExtra("via", currentLocationInfo?.label)
                .putExtra("voice", settings.getBoolean("voice", true))
                .putExtra("tracking", tracking)
                .putExtra("fuel_shown", fuelStations.isNotEmpty())
                .putExtra("open_orders", orders.count { it.isOpen() })
        )
    }

    /** Acts on the main menu's tile. */
    fun onMenuAction(action: String) {
        when (action) {
            "cancel_route" -> {
                activeRoute = null
                navigating = false
            }
            "via_remove" -> currentLocationInfo = null
            "sound" -> settings.edit().putBoolean("voice", !settings.getBoolean("voice", true)).apply()
            "tracking" -> if (unnamed.UiUtils.isTrackingPaused(this)) unnamed.UiUtils.resumeTracking(this) else unnamed.UiUtils.pauseTracking(this)
            "fuel" -> searchFuelStations(false)
            "fuel_hide" -> fuelStations = emptyList()
            "address" -> showAddressDialog()
            "orders" -> startActivity(Intent(this, OrdersActivity::class.java))
            "werk" -> startActivity(Intent(this, WerksActivity::class.java))
            else -> handleAction(action)
        }
    }

    /** The fuel stations last found around the position (shown while not empty). */
    @JvmField
    var fuelStations: List<unnamed.FuelStation> = emptyList()

    /** Looks for fuel stations within 10 km of the position. */
    fun searchFuelStations(force: Boolean) {
        val position = currentPosition
        if (position == null) {
            showToast(unnamed.Strings.get("Kein Standort verfügbar"))
            return
        }
        lifecycleScope.launch {
            try {
                fuelStations = unnamed.FuelStations.fetchStations(position, 10)
                showToast(unnamed.Strings.get("{0} Tankstellen gefunden", fuelStations.size))
            } catch (e: Exception) {
                showToast(e.message ?: unnamed.Strings.get("Tankstellensuche fehlgeschlagen"))
            }
        }
    }

    /** The map layer chooser while it is open. */
    @JvmField
    var layerDialog: androidx.appcompat.app.AlertDialog? = null

    /** A truck restriction in words: its limit and the road. */
    fun restrictionDescription(restriction: unnamed.RoadRestriction): String =
        unnamed.OverpassRestrictions.labelFor(restriction) + if (restriction.name.isBlank()) "" else " · " + restriction.name

    /** The details of a truck restriction (event: where it lies on the route, if it does). */
    fun showIncidentDialog(restriction: unnamed.RoadRestriction, event: unnamed.RouteEvent?) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(restrictionDescription(restriction))
            .setMessage(listOf(restriction.text, restriction.cond).filter { it.isNotBlank() }.joinToString("\n"))
            .setPositiveButton(unnamed.Strings.get("Schließen"), null)
            .show()
    }

    /** The details of a traffic event on the route. */
    fun showTrafficDialog(event: unnamed.TrafficEvent) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(incidentLabel(event))
            .setMessage(event.text)
            .setPositiveButton(unnamed.Strings.get("Schließen"), null)
            .show()
    }

    /** A restriction picked from the route's list: the map goes there and shows its details. */
    fun selectEvent(id: String, event: unnamed.RouteEvent) {
        val point = event.restriction.location
        map?.animateCamera(org.maplibre.android.camera.CameraUpdateFactory.newLatLngZoom(org.maplibre.android.geometry.LatLng(point.lat, point.lon), 15.0), 1000)
        showIncidentDialog(event.restriction, event)
    }

    /** A route event's button: the event is shown like one picked from the list. */
    fun handleEvent(event: unnamed.RouteEvent) {
        selectEvent(event.id, event)
    }

    /** Sends an order's status to the dispatch server. */
    fun updateOrderStatus(orderId: String, status: String) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    dispatch.requestApi("POST", "status", org.json.JSONObject().put("order_id", orderId).put("status", status).toString())
                }
                showToast(unnamed.Strings.get("Status: {0}", status))
            } catch (e: Exception) {
                showToast(e.message ?: unnamed.Strings.get("Status konnte nicht gesendet werden"))
            }
        }
    }

    /** Makes the destination the current one and shows it on the map. */
    fun requestRoute(request: unnamed.RouteRequest) {
        activeRoute = unnamed.CurrentOrder(request.destination.customer, null, request.destination.order?.id)
        layers.setDestination(request.destination.customer.coord)
    }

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

    /**
     * Plans the route again from the current position to the destination, through the via stop
     * (currentLocationInfo) if one is set: a new route with two alternatives, a reroute without.
     */
    fun requestRoute(kind: unnamed.RouteUpdateKind) {
        val from = currentPosition ?: return
        val to = activeRoute?.target?.coord ?: return
        val via = currentLocationInfo?.coord
        lifecycleScope.launch {
            try {
                val routes = withContext(Dispatchers.IO) {
                    unnamed.RoutingClient().fetchRoutes(from, to, unnamed.ProfileStore(this@MainActivity).selected(),
                        if (kind == unnamed.RouteUpdateKind.REROUTE) 0 else 2, "", via)
                }
                if (routes.isNotEmpty()) {
                    distanceMeters = routes[0].distance
                    layers.setRoute(routes, 0)
                }
            } catch (e: Exception) {
                showToast(e.message ?: unnamed.Strings.translate("Keine Route gefunden"))
            }
        }
    }


    // HUB-settings
    // HUB-werks
    // HUB-mainbuttons
    // HUB-menuactions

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
