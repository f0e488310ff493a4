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
import unnamed.ActionChoiceListener
import unnamed.ActionSuspendLambda
import unnamed.ActivityAction
import unnamed.ActivityTaskCoroutine
import unnamed.AddressData
import unnamed.AddressExtractor
import unnamed.ApiClient
import unnamed.AutobahnRoadClient
import unnamed.BaseActivity
import unnamed.CameraReportLambda
import unnamed.CameraService
import unnamed.CameraSpot
import unnamed.CellLoadCoroutine
import unnamed.ClickHandler
import unnamed.ContinuationTask
import unnamed.Converter
import unnamed.CurrentOrder
import unnamed.Customer
import unnamed.CustomerBook
import unnamed.DashcamUtils
import unnamed.Destination
import unnamed.DialogClickListener3
import unnamed.DriveTimeManager
import unnamed.EdgeToEdge
import unnamed.EditorActionHandler
import unnamed.FavoriteCustomer
import unnamed.FeatureMatch
import unnamed.FocusListener
import unnamed.FuelSearchMode
import unnamed.FuelStation
import unnamed.FuelStation2
import unnamed.FuelStationInfo
import unnamed.FuelStations
import unnamed.GeoPoint
import unnamed.ItemClickListener
import unnamed.ItemClickListener2
import unnamed.ItemLongClickListener
import unnamed.Lane
import unnamed.LanguageManager
import unnamed.MainActivityClickListener
import unnamed.MainActivityClickListener2
import unnamed.MainActivityTask
import unnamed.MainMenuClickListener
import unnamed.MapClickListener
import unnamed.MapLayers
import unnamed.MapStyleLoader
import unnamed.NaviCommandParser
import unnamed.Order
import unnamed.OrderNotifications
import unnamed.OsmElement
import unnamed.OverpassRestrictions
import unnamed.ParkingSpot
import unnamed.PhotonGeocoder
import unnamed.PlaceParser
import unnamed.PriceLoader
import unnamed.PriceRequest
import unnamed.ProfileStore
import unnamed.ReportDialogAction
import unnamed.ResultItem
import unnamed.RoadRestriction
import unnamed.Route
import unnamed.RouteEvent
import unnamed.RouteOverlay
import unnamed.RoutePath
import unnamed.RouteProgress
import unnamed.RouteRequest
import unnamed.RouteResultAdapter
import unnamed.RouteUpdateKind
import unnamed.SchoolPlace
import unnamed.ScoredPlace
import unnamed.SearchCoroutine
import unnamed.SearchServices
import unnamed.ServiceCoroutine
import unnamed.Strings
import unnamed.TaskRunnable2
import unnamed.TextLine
import unnamed.TextToSpeechManager
import unnamed.TimeUtilsKt
import unnamed.TrafficEvent
import unnamed.TrafficReport
import unnamed.TrafficWarningSource
import unnamed.UiUtils
import unnamed.ValueHolder
import unnamed.VehicleProfile
import unnamed.VoiceControl
import unnamed.VoiceMode
import unnamed.WarnMarker
import unnamed.parseGeocodeResults
import unnamed.refreshRoutes
import unnamed.markCameraPassed
import unnamed.reportCoroutine
import unnamed.rerouteAlternative
import unnamed.resolveOrderAddress
import unnamed.routeSearch
import unnamed.runPeriodicRefresh
import unnamed.searchDestination
import unnamed.searchSuggestionsOrEmpty

class MainActivity : BaseActivity(), android.location.LocationListener {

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
            map.addOnMapClickListener(MapClickListener(this, map))
            map.addOnCameraIdleListener { onCameraIdle() }
        }
        root.addView(mapView, FrameLayout.LayoutParams(-1, -1))
        // The main screen's buttons (MainMenuClickListener kinds) and their saved toggles.
        compactPanel = settings.getBoolean("trafficSideCollapsed", false)
        satelliteEnabled = settings.getBoolean("satellite", false)
        layers.view3d = settings.getBoolean("3d", false)
        addMainButtons(root)
        root.addView(searchInput, FrameLayout.LayoutParams(-1, -2, android.view.Gravity.TOP).also { it.rightMargin = (96 * resources.displayMetrics.density).toInt() })
        setContentView(root)
        EdgeToEdge.apply(this, root, true)
        // First run: the setup walks its steps and opens the map when it is done.
        if (!getSharedPreferences("settings", 0).getBoolean("setupDone", false)) {
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }
        handleNavigationState()
        handleNotifyIntent(intent)
    }

    /** Day or night style, from the week-long cache or the style server, recoloured for driving. */
    fun loadMapStyle(map: MapLibreMap) {
        val night = isNightMode()
        @Suppress("UNCHECKED_CAST")
        val loader = MapStyleLoader(night, this, null) as suspend CoroutineScope.() -> String?
        lifecycleScope.launch {
            val style = withContext(Dispatchers.IO, loader)
            if (style != null) map.setStyle(Style.Builder().fromJson(withOverlays(style))) { onStyleLoaded(it) }
            nightStyleLoaded = night
        }
    }

    /** The app's layers over the map, bottom to top, each drawn from its GeoJSON source (lkw-*-src) that MapLayers fills. */
    val overlayLayers = listOf(
        """{"id":"lkw-alt","type":"line","source":"lkw-alt-src","layout":{"line-cap":"round","line-join":"round"},"paint":{"line-color":"#5B6878","line-width":7}}""",
        """{"id":"lkw-route","type":"line","source":"lkw-route-src","layout":{"line-cap":"round","line-join":"round"},"paint":{"line-color":"#2F7BF5","line-width":9}}""",
        """{"id":"lkw-traffic","type":"line","source":"lkw-traffic-src","layout":{"line-cap":"round"},"paint":{"line-color":["get","color"],"line-width":9}}""",
        """{"id":"lkw-restr","type":"symbol","source":"lkw-restr-src","layout":{"icon-image":["get","icon"],"icon-allow-overlap":true,"symbol-sort-key":["get","rank"]}}""",
        """{"id":"lkw-warn","type":"symbol","source":"lkw-warn-src","layout":{"icon-image":["get","icon"],"icon-allow-overlap":true}}""",
        """{"id":"lkw-cam","type":"circle","source":"lkw-cam-src","paint":{"circle-color":["get","color"],"circle-radius":["get","radius"],"circle-stroke-color":"#FFFFFF","circle-stroke-width":2}}""",
        """{"id":"lkw-cam-label","type":"symbol","source":"lkw-cam-src","layout":{"text-field":["get","label"],"text-size":11},"paint":{"text-color":"#FFFFFF"}}""",
        """{"id":"lkw-fuel","type":"circle","source":"lkw-fuel-src","paint":{"circle-color":["get","color"],"circle-radius":8,"circle-stroke-color":"#FFFFFF","circle-stroke-width":2}}""",
        """{"id":"lkw-fuel-label","type":"symbol","source":"lkw-fuel-src","layout":{"text-field":["get","label"],"text-offset":[0,1.4],"text-size":12,"symbol-sort-key":["get","rank"]},"paint":{"text-color":["get","tcolor"],"text-halo-color":"#FFFFFF","text-halo-width":1.5}}""",
        """{"id":"lkw-via","type":"circle","source":"lkw-via-src","paint":{"circle-color":"#F9A825","circle-radius":9,"circle-stroke-color":"#FFFFFF","circle-stroke-width":3}}""",
        """{"id":"lkw-dest","type":"circle","source":"lkw-dest-src","paint":{"circle-color":"#C62828","circle-radius":10,"circle-stroke-color":"#FFFFFF","circle-stroke-width":3}}""",
        """{"id":"lkw-route-labels","type":"symbol","source":"lkw-route-labels-src","layout":{"text-field":["get","label"],"text-size":13,"text-allow-overlap":true},"paint":{"text-color":"#FFFFFF","text-halo-color":["get","halo"],"text-halo-width":4}}""",
        """{"id":"lkw-me","type":"symbol","source":"lkw-me-src","layout":{"icon-image":"lkw-dot","icon-rotate":["get","bearing"],"icon-rotation-alignment":"map","icon-allow-overlap":true}}"""
    )

    /** The style JSON with the overlay layers on top and their GeoJSON sources, empty until MapLayers fills them. */
    fun withOverlays(styleJson: String): String {
        val root = org.json.JSONObject(styleJson)
        for (json in overlayLayers) {
            val layer = org.json.JSONObject(json)
            root.getJSONObject("sources").put(layer.getString("source"), org.json.JSONObject("""{"type":"geojson","data":{"type":"FeatureCollection","features":[]}}"""))
            root.getJSONArray("layers").put(layer)
        }
        return root.toString()
    }

    /** The loaded style takes the marker images and all that MapLayers holds; its 3D buildings follow the 3D toggle. */
    fun onStyleLoaded(style: Style) {
        style.addImage("lkw-dot", positionImage(false))
        style.addImage("lkw-arrow", positionImage(true))
        style.addImage("lkw-warn-school", layers.createMarkerBitmap(0xFFF9A825.toInt(), ""))
        style.addImage("lkw-warn-kiga", layers.createMarkerBitmap(0xFF7CB342.toInt(), ""))
        style.addImage("lkw-warn-accident", layers.createMarkerBitmap(0xFFB71C1C.toInt(), ""))
        style.addImage("lkw-warn-hazard", layers.createMarkerBitmap(0xFFEF6C00.toInt(), ""))
        // The restriction icons were added to the style before; the new one gets them again.
        layers.iconCache.clear()
        layers.style = style
        style.getLayer("lkw-me")?.setProperties(org.maplibre.android.style.layers.PropertyFactory.iconImage(if (layers.arrowMode) "lkw-arrow" else "lkw-dot"))
        layers.updateMe()
        layers.updateDestination()
        layers.updateVia()
        layers.updateRoutes()
        layers.updateCameras()
        layers.updateFuelStations()
        layers.updateWarnings()
        layers.updateRestrictions()
        layers.updateFillExtrusionVisibility()
    }

    /** The position's placeholder image: a blue dot, or a blue triangle pointing ahead (arrow). */
    fun positionImage(arrow: Boolean): android.graphics.Bitmap {
        val size = (24 * resources.displayMetrics.density).toInt()
        val bitmap = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888)
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).also { it.color = 0xFF2F7BF5.toInt() }
        val canvas = android.graphics.Canvas(bitmap)
        if (arrow) canvas.drawPath(android.graphics.Path().apply { moveTo(size / 2f, 0f); lineTo(size.toFloat(), size.toFloat()); lineTo(0f, size.toFloat()); close() }, paint)
        else canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return bitmap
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
    val services by lazy { SearchServices(PhotonGeocoder()) }

    /** Speed (km/h) and heading (degrees) of the last position fix. */
    @JvmField
    var currentSpeed = 0

    @JvmField
    var currentHeading = 0

    /**
     * Reloads the dispatch orders in the background (MainActivityTask kind 1, the order polling):
     * the open orders' count, new orders offered by voice, notification and dialog, and the companies'
     * new link requests by notification. A failed reload stays silent, forced (the driver asked, or
     * the orders just changed) or periodic.
     */
    fun refreshOrders(force: Boolean) {
        // A driver with a navi id alone is asked too: a company's first link request comes that way.
        if (!dispatch.isNaviActive && dispatch.naviId.isBlank()) return
        lifecycleScope.launch(block = MainActivityTask(this, null, 1))
    }

    /** The dispatch (company) connection: orders, order status, company links. */
    val dispatch: ApiClient by lazy { ApiClient(this) }

    /** The speed camera sources (offline index, OSM, the report server). */
    val cameraService: CameraService by lazy { CameraService(this) }

    /** The speed cameras known along the route, by id. */
    @JvmField
    val speedCameras = HashMap<String, CameraSpot>()

    /** Finds the known speed cameras along the chosen route and draws them (CameraReportLambda type 1); with [force], says when there are none. */
    fun refreshCameras(force: Boolean) {
        val route = selectedRoute() ?: return
        val path = RoutePath(route)
        cameraRoutePath = path
        lifecycleScope.launch(block = CameraReportLambda(path, this, force, ArrayList(speedCameras.values)))
    }

    /** Starts the navigation to the order: its address is looked up (or read from its picture). */
    fun openOrder(order: Order) {
        val title = if (order.customer.isBlank()) order.formatAddress() else order.customer
        lifecycleScope.launch { resolveOrderAddress(order, title, order.status) }
    }

    /** "Annehmen & losfahren" of a new order's notification: accepting is driving there. */
    fun acceptOrder(order: Order) {
        handleOrder(order)
    }

    /** "Ablehnen" of a new order's notification: the status "abgelehnt" goes to the dispatch server. */
    fun declineOrder(order: Order) {
        lifecycleScope.launch(block = ServiceCoroutine(this, order.id, "abgelehnt", null, 6))
    }

    /** The favourite customers (address book, file import). */
    val customers by lazy { CustomerBook(this) }

    /** Places matching the typed text (Photon), as suggestions for the search. */
    suspend fun searchSuggestions(s: String): List<Any?> = withContext(Dispatchers.IO) {
        val geocoder = services.geocoder
        geocoder.parseGeocodeResults(geocoder.httpGet(geocoder.baseUrl + "/api?q=" + java.net.URLEncoder.encode(s, "UTF-8") + "&lang=" + geocoder.getLanguage()))
    }

    /** Drives to the destination (a customer whose address was looked up): as [startNavigation] does. */
    fun navigateTo(destination: Destination) {
        startNavigation(destination)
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
    val voice by lazy { TextToSpeechManager(this, null).also { it.enabled = settings.getBoolean("voice", true) } }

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
    var activeRoute: CurrentOrder? = null

    /** Saves the place as the favourite fav_<key>: latitude, longitude and label as JSON. */
    fun saveFavourite(key: String, target: Customer) {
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
                field.hint = Strings.translate("Suchen")
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(Strings.translate("Suchen"))
                    .setView(field)
                    .setPositiveButton(Strings.translate("Suchen")) { _, _ -> findPlace(field.text.toString().trim(), destinationName, null, null) }
                    .setNegativeButton(Strings.translate("Abbrechen"), null)
                    .show()
            }
        }
    }

    /**
     * Address entry, filled from place: the found place is saved as favourite under key (or the
     * pending destinationName), else it becomes the destination, for an order with its id and status.
     */
    @JvmOverloads
    fun showAddressDialog(place: AddressData? = null, key: String? = null, title: String? = null, orderId: String? = null, request: String? = null) {
        val layout = android.widget.LinearLayout(this)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        val labels = listOf("Name", "Straße", "Hausnummer", "PLZ", "Ort", "Land")
        val values = listOf(place?.name, place?.street, place?.number, place?.zip, place?.city, place?.country)
        val fields = labels.indices.map { i ->
            android.widget.EditText(this).apply {
                hint = Strings.translate(labels[i])
                setText(values[i].orEmpty())
                layout.addView(this)
            }
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(title ?: Strings.translate("Adresse eingeben"))
            .setView(layout)
            .setPositiveButton(Strings.translate("Suchen")) { _, _ ->
                val t = fields.map { it.text.toString().trim() }
                val query = listOf((t[1] + " " + t[2]).trim(), (t[3] + " " + t[4]).trim(), t[5])
                    .filter { it.isNotBlank() }.joinToString(", ")
                findPlace(query, key ?: destinationName, orderId, request)
            }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** Looks the text up (Photon); the first hit is saved as favourite key, else it becomes the destination. */
    fun findPlace(query: String, key: String?, orderId: String?, request: String?) {
        lifecycleScope.launch {
            val hit = try { PhotonGeocoder().search(query) } catch (e: Exception) { null }
            if (hit == null) {
                showToast(Strings.translate("Adresse nicht gefunden"))
            } else if (key != null) {
                destinationName = null
                saveFavourite(key, hit.first)
            } else {
                setDestination(CurrentOrder(hit.first, request, orderId))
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
            UiUtils.isTrackingActive(this) -> "on"
            UiUtils.hasTrackingConsent(this) && UiUtils.isTrackingPaused(this) -> "paused"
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
                .putExtra("open_orders", openOrderCount)
                .putExtra("traffic", selectedRoute()?.traffic?.size ?: 0)
        )
    }

    /** Acts on the main menu's tile. */
    fun onMenuAction(action: String) {
        when (action) {
            "cancel_route" -> clearRoute()
            "overview" -> showRouteOverview()
            "traffic" -> showTrafficList()
            // The via stop is taken off the map and the route is planned again without it.
            "via_remove" -> {
                currentLocationInfo = null
                distanceMeters = null
                layers.via = null
                layers.updateVia()
                requestRoute(if (navigating) RouteUpdateKind.REROUTE else RouteUpdateKind.NEW)
            }
            "sound" -> toggleVoiceAnnouncements()
            "tracking" -> if (UiUtils.isTrackingPaused(this)) UiUtils.resumeTracking(this) else UiUtils.pauseTracking(this)
            "fuel" -> searchFuelStations(false)
            "fuel_hide" -> fuelStations = emptyList()
            "save_customer" -> saveDestinationAsCustomer()
            "address" -> showAddressDialog()
            "photo" -> showPhotoDialog()
            "recents" -> showRecents()
            "customers" -> showCustomerSearch()
            "home", "work" -> routeToAddress(action)
            "parking" -> searchTruckParking()
            "drive" -> showDrivingTimes()
            "report" -> showReportDialog()
            "offline" -> showOfflineMaps()
            "orders" -> destinationPicker.launch(Intent(this, OrdersActivity::class.java))
            "werk" -> destinationPicker.launch(Intent(this, WerksActivity::class.java).also { i -> currentPosition?.let { i.putExtra("lat", it.lat).putExtra("lon", it.lon) } })
            else -> handleAction(action)
        }
    }

    /** The fuel stations last found around the position (shown while not empty). */
    @JvmField
    var fuelStations: List<FuelStation> = emptyList()

    /** Looks for fuel stations within 10 km of the position. */
    fun searchFuelStations(force: Boolean) {
        val position = currentPosition
        if (position == null) {
            showToast(Strings.get("Kein Standort verfügbar"))
            return
        }
        if (fuelSearchRunning) return
        fuelSearchRunning = true
        lifecycleScope.launch { PriceLoader(this@MainActivity, Pair(position, 10), getFuelType(), force).load() }
    }

    /** The fuel station list while it is open (its refresh closes it). */
    @JvmField
    var layerDialog: androidx.appcompat.app.AlertDialog? = null

    /** A truck restriction in words: its limit and the road. */
    fun restrictionDescription(restriction: RoadRestriction): String =
        OverpassRestrictions.labelFor(restriction) + if (restriction.name.isBlank()) "" else " · " + restriction.name

    /** The details of a truck restriction (event: where it lies on the route, if it does). */
    fun showIncidentDialog(restriction: RoadRestriction, event: RouteEvent?) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(restrictionDescription(restriction))
            .setMessage(listOf(restriction.text, restriction.cond).filter { it.isNotBlank() }.joinToString("\n"))
            .setPositiveButton(Strings.get("Schließen"), null)
            .show()
    }

    /** The details of a traffic event on the route. */
    fun showTrafficDialog(event: TrafficEvent) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(incidentLabel(event))
            .setMessage(event.text)
            .setPositiveButton(Strings.get("Schließen"), null)
            .show()
    }

    /** A restriction picked from the route's list: the map goes there and shows its details. */
    fun selectEvent(id: String, event: RouteEvent) {
        val point = event.restriction.location
        map?.animateCamera(org.maplibre.android.camera.CameraUpdateFactory.newLatLngZoom(org.maplibre.android.geometry.LatLng(point.lat, point.lon), 15.0), 1000)
        showIncidentDialog(event.restriction, event)
    }

    /** A route event's button: the event is shown like one picked from the list. */
    fun handleEvent(event: RouteEvent) {
        selectEvent(event.id, event)
    }

    /** Sends an order's status to the dispatch server. */
    fun updateOrderStatus(orderId: String, status: String) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    dispatch.requestApi("POST", "status", org.json.JSONObject().put("order_id", orderId).put("status", status).toString())
                }
                showToast(Strings.get("Status: {0}", status))
            } catch (e: Exception) {
                showToast(e.message ?: Strings.get("Status konnte nicht gesendet werden"))
            }
        }
    }

    /** Makes the destination the current one and plans the route there; its title is announced once the route is there. */
    fun requestRoute(request: RouteRequest) {
        currentTitle = request.destination.title
        setDestination(CurrentOrder(request.destination.customer, null, request.destination.order?.id))
    }

    /** The driver's last known position (null until the first fix). */
    @JvmField
    var currentPosition: GeoPoint? = null

    @JvmField
    var navigating = false

    /** The overlays drawn into the map style's GeoJSON sources. */
    @JvmField
    val layers = MapLayers(this)

    /** The via stop (e.g. a truck parking) the next route goes through. */
    @JvmField
    var currentLocationInfo: Customer? = null

    /** The stored distance of the current route in metres; cleared when the stops change. */
    @JvmField
    var distanceMeters: Double? = null

    /** Title of a traffic incident's detail dialog: its kind. */
    fun incidentLabel(event: TrafficEvent): String = Strings.translate(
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
    fun sendReport(point: GeoPoint, type: String, speed: String?) {
        lifecycleScope.launch { reportCoroutine(point, type, speed?.toIntOrNull(), currentRoad(), currentHeading) }
    }

    /**
     * Plans the route again from the current position to the destination, through the via stop
     * (currentLocationInfo) if one is set: a new route with two alternatives, a reroute without.
     */
    fun requestRoute(kind: RouteUpdateKind) {
        val from = currentPosition ?: return
        val destination = activeRoute ?: return
        // A search is running: this one is queued (routeSearch requests it when done).
        if (rerouting) {
            pendingRouteUpdate = kind
            return
        }
        rerouting = true
        lastRouteRequestAt = System.currentTimeMillis()
        if (kind == RouteUpdateKind.REROUTE) rerouteBadge.visibility = android.view.View.VISIBLE
        val arrival = state?.let { System.currentTimeMillis() + (it.remainingTime * 1000).toLong() }
        val road = selectedRoute()?.steps?.getOrNull(1)?.street
        lifecycleScope.launch {
            routeSearch(this@MainActivity, from, currentLocationInfo?.coord, destination,
                ProfileStore(this@MainActivity).selected(), kind, null, arrival, road)
        }
    }


    /** The main screen's search field: customers by name or address, else a place; its search key runs searchCustomers. */
    val searchInput: android.widget.EditText by lazy {
        android.widget.EditText(this).also {
            it.hint = Strings.translate("Kunde oder Adresse suchen")
            it.setSingleLine()
            it.imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
            it.setOnEditorActionListener(EditorActionHandler(this, 0))
            it.onFocusChangeListener = FocusListener(2, this)
        }
    }

    /**
     * Searches the customer book for the search field's text: the customers found are offered, the
     * one picked becomes the destination; without a customer the text is looked up as a place.
     */
    fun searchCustomers() {
        val query = searchInput.text.toString().trim()
        if (query.isBlank()) return
        @Suppress("UNCHECKED_CAST")
        val hits = customers.searchCustomers(query) as List<FavoriteCustomer>
        if (hits.isEmpty()) {
            findPlace(query, destinationName, null, null)
            return
        }
        showCustomerChoice(hits)
    }

    /**
     * Offers the customers; the one picked becomes the destination (showRouteTarget). The customer
     * book ([book]) also offers a new customer and the import of a customer list (MainActivityClickListener kinds 13 and 14).
     */
    private fun showCustomerChoice(list: List<FavoriteCustomer>, book: Boolean = false) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("⭐ " + Strings.translate("Kunden"))
            .setItems(list.map { it.name + "\n" + it.formatAddress() }.toTypedArray()) { _, which -> showRouteTarget(list[which]) }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
        if (book) builder.setPositiveButton(Strings.translate("Neuer Kunde"), MainActivityClickListener(this, 13))
            .setNeutralButton(Strings.translate("Kundenliste importieren"), MainActivityClickListener(this, 14))
        builder.show()
    }

    /** The fuel type prices are shown for ("diesel", "e5", "e10"), as chosen in the settings. */
    fun getFuelType(): String = settings.getString("fuelType", "diesel") ?: "diesel"

    /** The context the main screen's dialogs are built with (the app theme). */
    fun createThemedContext(): android.content.Context = android.view.ContextThemeWrapper(this, R.style.AppTheme)

    /** Starts the navigation to the destination: the route is planned and the camera follows the position. */
    fun startNavigation() {
        if (activeRoute == null) {
            showToast(Strings.translate("Kein Ziel gesetzt"))
            return
        }
        navigating = true
        // The chosen route is guided along; without one, it is planned.
        val chosen = selectedRoute()
        if (chosen == null) requestRoute(RouteUpdateKind.NEW) else {
            routes = listOf(chosen)
            selectRoute(0, false, true)
        }
        currentPosition?.let { moveCameraTo(it, true) }
        updateMapToggles()
    }

    /** Spoken announcements on or off (setting "voice"). */
    fun toggleVoiceAnnouncements() {
        val on = !settings.getBoolean("voice", true)
        settings.edit().putBoolean("voice", on).apply()
        voice.enabled = on
        if (!on) voice.stop()
        showToast(Strings.translate(if (on) "Sprachansagen an" else "Sprachansagen aus"))
        updateMapToggles()
    }

    /** Asks before the route is cancelled; cancelling is spoken. */
    fun confirmCancelRoute() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(Strings.translate("Route abbrechen?"))
            .setPositiveButton(Strings.translate("Ja")) { _, _ ->
                clearRoute()
                voice.speakQuietly(Strings.get("Route abgebrochen."))
            }
            .setNegativeButton(Strings.translate("Nein"), null)
            .show()
    }

    /** The dashcam's state on the main screen: 1 while started from here, 0 when stopped. */
    @JvmField
    var dashcamState = 0

    /** Shows a speed limit the dashcam confirms over this screen's map. */
    private val speedLimitListener = Converter { speed -> runOnUiThread { showMessage(Strings.translate("Tempolimit {0} km/h", speed), false) } }

    /** Starts the dashcam service (with camera permission). */
    fun startDashcam() {
        DashcamUtils.startDashcam(this)
        // A speed limit the dashcam confirms (BestDetectionCallback, on its analysis thread) is shown over the map.
        DashcamService.speedLimitListener = speedLimitListener
        dashcamState = 1
        showToast(Strings.translate("Dashcam gestartet"))
        updateMapToggles()
    }

    /** The camera permission asked for the dashcam; once granted, the dashcam starts. */
    @JvmField
    val contentLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) startDashcam() }

    fun isLandscape(): Boolean = resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /** The side panel (route and traffic line) collapsed (setting "trafficSideCollapsed"). */
    @JvmField
    var compactPanel = false

    /** Lays out the panels over the map: the route line is hidden while the panel is collapsed. */
    fun layoutPanels() {
        routeInfo.visibility = if (compactPanel) android.view.View.GONE else android.view.View.VISIBLE
    }

    /**
     * Redraws the navigation view at the position (heading from the fix, else the last heading);
     * while navigating, the progress along the route: arrived, off the route (a new route), or the
     * next step shown and spoken.
     */
    fun updateNavigation(location: android.location.Location?, position: GeoPoint) {
        layers.setPosition(position, location?.bearing ?: currentHeading.toFloat(), navigating)
        val route = selectedRoute()
        if (navigating && route != null) {
            val progress = routeProgress(route, position)
            state = progress
            when {
                progress.arrived -> arrive(progress)
                progress.offRoute > 100 -> if (!rerouting) requestRoute(RouteUpdateKind.REROUTE)
                else -> announceStep(progress)
            }
            showStep(progress)
            updateStatLine(null)
        }
        moveCameraTo(position, false)
    }

    /**
     * The progress at the position along the route: its distance beside and along the route, the
     * next step (the first that starts ahead) and the one after it, what is left in metres and
     * seconds (the route's time for the share of its length left), and arrived within 30 m of its end.
     */
    fun routeProgress(route: Route, position: GeoPoint): RouteProgress {
        val path = RoutePath(route)
        val at = path.project(position)
        val stepIndex = route.steps.indexOfFirst { path.distanceAt(it.startIndex) > at.distance }.let { if (it < 0) route.steps.lastIndex else it }
        val next = route.steps.getOrNull(stepIndex)
        val remaining = Math.max(0.0, path.totalLength - at.distance)
        val remainingTime = if (path.totalLength > 0) route.duration * remaining / path.totalLength else 0.0
        val distToNext = if (next == null) remaining else Math.max(0.0, path.distanceAt(next.startIndex) - at.distance)
        return RouteProgress(at.offset, at.distance, at.index, stepIndex, next, route.steps.getOrNull(stepIndex + 1), distToNext, remaining, remainingTime, remaining < 30)
    }

    /** The step last announced, and whether it was announced again close to it (200 m). */
    @JvmField
    var announcedStep = -1

    @JvmField
    var announcedNear = false

    /** Speaks the next step: once with its distance when it comes up, and once more 200 m before it (with the one after it when that follows within 300 m). */
    fun announceStep(progress: RouteProgress) {
        val step = progress.nextStep ?: return
        if (progress.stepIndex != announcedStep) {
            announcedStep = progress.stepIndex
            announcedNear = false
            if (progress.distToNext > 200) {
                voice.speakQuietly(Strings.translate("In {0}: {1}", formatDistanceSpoken(progress.distToNext), step.instruction))
                return
            }
        }
        if (announcedNear || progress.distToNext > 200) return
        announcedNear = true
        val after = progress.afterNext
        val route = selectedRoute()
        val soon = after != null && route != null && RoutePath(route).distanceAt(after.startIndex) - progress.along - progress.distToNext < 300
        voice.speakQuietly(if (soon) Strings.translate("{0}. Danach {1}", step.instruction, after!!.instruction) else step.instruction)
    }

    /** The destination is reached: it is said, and the navigation ends. */
    fun arrive(progress: RouteProgress) {
        activeRoute?.arrived = true
        voice.speakQuietly(progress.nextStep?.instruction ?: Strings.translate("Ziel erreicht"))
        stopNavigation()
    }

    /** The next step under the search field while navigating: its distance, instruction, sign and lanes (▮ the lanes to take). */
    val stepInfo: android.widget.TextView by lazy {
        mapLabel(android.view.Gravity.TOP).also { (it.layoutParams as FrameLayout.LayoutParams).topMargin = dpToPx(56) }
    }

    /** Shows the next step of the progress. */
    fun showStep(progress: RouteProgress) {
        val step = progress.nextStep
        stepInfo.text = if (step == null || progress.arrived) "" else listOf(
            formatDistance(progress.distToNext) + " · " + step.instruction,
            listOf(step.exitNumber, step.signRef, step.signToward).filter { it.isNotBlank() }.joinToString(" "),
            (step.lanes as List<Lane>).joinToString("") { if (it.active != 0 || it.valid != 0) "▮" else "▯" }
        ).filter { it.isNotBlank() }.joinToString("\n")
    }

    /** Asks GPS for a fix every second while the screen is started; without the location permission, asks for it first. */
    fun startLocationUpdates() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            locationPermission.launch(android.Manifest.permission.ACCESS_FINE_LOCATION)
            return
        }
        (getSystemService(LOCATION_SERVICE) as android.location.LocationManager)
            .requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000L, 0f, this, mainLooper)
    }

    /** The location permission; once granted, the fixes come. */
    @JvmField
    val locationPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) startLocationUpdates() }

    /** The street line's lookup, at most one at a time (MainActivityTask kind 3). */
    var addressJob: kotlinx.coroutines.Job? = null

    /**
     * A position fix: position, speed (km/h) and heading; the drive times (its warning is spoken
     * and shown), the navigation, and the street line.
     */
    override fun onLocationChanged(location: android.location.Location) {
        val position = GeoPoint(location.latitude, location.longitude)
        currentPosition = position
        currentSpeed = Math.round(location.speed * 3.6f)
        if (location.hasBearing()) currentHeading = location.bearing.toInt()
        DriveTimeManager.ensureInstance()
        DriveTimeManager.instance.recordUsage(this, currentSpeed, location.time)?.let {
            showMessage(it, false)
            voice.speakQuietly(it)
        }
        updateNavigation(location, position)
        updateCameraInfo()
        if (addressJob?.isActive != true) addressJob = lifecycleScope.launch(block = MainActivityTask(this, null, 3))
    }

    /** What the voice input is listening for (a command, or yes/no). */
    @JvmField
    var voiceMode = VoiceMode.COMMAND

    /** Starts listening for the driver's voice in the mode (VoiceControl: the speech recognizer, results to handleVoiceInput). */
    fun startVoiceControl(mode: VoiceMode) {
        voiceMode = mode
        voiceControl.start()
        refreshVoiceButton()
    }

    /** Stops the voice control: back to command mode, nothing more is spoken. */
    fun stopVoiceControl() {
        voiceMode = VoiceMode.COMMAND
        voiceControl.stopListening()
        resetVoiceUi()
        refreshVoiceButton()
        voice.stop()
    }

    /** A photo (camera or gallery) whose text is read and looked up as the destination's address. */
    fun showPhotoDialog() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📷 " + Strings.translate("Adresse aus Foto"))
            .setItems(arrayOf(Strings.translate("Kamera"), Strings.translate("Galerie")), MainActivityClickListener(this, 10))
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    @JvmField
    val photoCamera: ActivityResultLauncher<Void?> =
        registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap -> if (bitmap != null) readAddressPhoto(bitmap) }

    @JvmField
    val photoGallery: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) contentResolver.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it) }?.let { readAddressPhoto(it) }
        }

    /** Reads the text on the photo (text recognition) and looks up the address read from it (the whole text when none was read). */
    fun readAddressPhoto(bitmap: android.graphics.Bitmap) {
        val recognizer = com.google.mlkit.vision.text.TextRecognition.getClient(com.google.mlkit.vision.text.latin.TextRecognizerOptions.DEFAULT_OPTIONS)
        val executor = androidx.core.content.ContextCompat.getMainExecutor(this)
        recognizer.process(com.google.mlkit.vision.common.InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener(executor) { text -> findPlace(photoAddress(text) ?: text.text.replace('\n', ' ').trim(), null, null, null) }
            .addOnFailureListener(executor) { e -> showToast(e.message ?: Strings.translate("Kein Text erkannt")) }
            .addOnCompleteListener(executor) { recognizer.close() }
    }

    /** The satellite map toggle (setting "satellite"). */
    @JvmField
    var satelliteEnabled = false

    /** The main screen's buttons by their MainMenuClickListener kind. */
    @JvmField
    val mainButtons = LinkedHashMap<Int, android.widget.Button>()

    /** Shows the toggles' state on their buttons: full colour when on, faded when off. */
    fun updateMapToggles() {
        val states = mapOf(
            10 to settings.getBoolean("voice", true),
            21 to (dashcamState != 0 || DashcamService.dashcamRunning),
            28 to satelliteEnabled,
            29 to (if (navigating) view3dWhileNavigating else layers.view3d)
        )
        for ((kind, on) in states) mainButtons[kind]?.alpha = if (on) 1f else 0.5f
    }

    /** Loads the map style again after a map toggle changed. */
    fun refreshMapState() {
        map?.let { loadMapStyle(it) }
    }

    /** The 3D view while navigating (not saved). */
    @JvmField
    var view3dWhileNavigating = false

    /** Set before a camera move that is to be done even while one is running; cleared by the move. */
    @JvmField
    var cameraUpdatePending = false

    /** Moves the camera to the position: in 3D tilted 60° at zoom 17, else flat at zoom 16, turned to the heading. */
    fun moveCameraTo(position: GeoPoint, animate: Boolean) {
        cameraUpdatePending = false
        val tilted = layers.view3d
        val camera = org.maplibre.android.camera.CameraPosition.Builder()
            .target(org.maplibre.android.geometry.LatLng(position.lat, position.lon))
            .zoom(if (tilted) 17.0 else 16.0).tilt(if (tilted) 60.0 else 0.0).bearing(currentHeading.toDouble()).build()
        map?.animateCamera(org.maplibre.android.camera.CameraUpdateFactory.newCameraPosition(camera), if (animate) 700 else 0)
    }

    /** The main screen's buttons (MainMenuClickListener kinds), each with its emoji and word, in a column on the map's right edge. */
    fun addMainButtons(root: FrameLayout) {
        val kinds = listOf(
            8 to "☰ Menü", 7 to "▶ Start", 13 to "✖ Route abbrechen", 4 to "🏠 Zuhause", 5 to "🏢 Firma",
            25 to "✏ Adresse", 3 to "⭐ Kunden", 19 to "🔍 Kunde suchen", 2 to "📦 Aufträge", 18 to "⛽ Tankstellen",
            0 to "⛽ Kraftstoff", 1 to "🚧 Verkehr", 9 to "⚠ Melden", 20 to "⏱ Lenkzeit", 10 to "🔊 Ansagen",
            23 to "🎤 Sprache", 26 to "📷 Foto", 21 to "🎥 Dashcam", 22 to "◧ Seitenleiste", 28 to "🛰 Satellit", 29 to "🏔 3D"
        )
        val column = android.widget.LinearLayout(this)
        column.orientation = android.widget.LinearLayout.VERTICAL
        for ((kind, label) in kinds) {
            val space = label.indexOf(' ')
            val button = android.widget.Button(this)
            button.text = label.substring(0, space + 1) + Strings.get(label.substring(space + 1))
            button.isAllCaps = false
            button.setTextColor(android.graphics.Color.WHITE)
            button.setBackgroundColor(android.graphics.Color.rgb(0x10, 0x20, 0x30))
            button.setOnClickListener(MainMenuClickListener(this, kind))
            column.addView(button)
            mainButtons[kind] = button
        }
        val scroll = android.widget.ScrollView(this)
        scroll.addView(column)
        root.addView(scroll, FrameLayout.LayoutParams(-2, -1, android.view.Gravity.END))
        updateMapToggles()
    }

    /** Takes the route away: no destination, via stop, route line or warnings, and no navigation. */
    fun clearRoute() {
        activeRoute = null
        navigating = false
        state = null
        currentLocationInfo = null
        distanceMeters = null
        layers.via = null
        layers.updateVia()
        layers.setDestination(null)
        hideRoute()
        stepInfo.text = ""
        updateStatLine(null)
    }

    /** Takes the route shown off the map with its warnings: a new destination gets a route of its own. */
    fun hideRoute() {
        layers.setRoute(emptyList<Route>(), 0)
        layers.warnings = emptyList<WarnMarker>()
        layers.updateWarnings()
    }

    /** Makes the place the destination, keeps it among the recent ones and plans the route there. */
    fun setDestination(destination: CurrentOrder) {
        activeRoute = destination
        layers.setDestination(destination.target.coord)
        customers.saveRecent(destination.target)
        hideRoute()
        requestRoute(RouteUpdateKind.NEW)
    }

    /** The route shown on the map (the chosen one of the alternatives), null without one. */
    @Suppress("UNCHECKED_CAST")
    fun selectedRoute(): Route? = (layers.routes as List<Route>).getOrNull(layers.selectedIndex)

    /** The orders screen and the plants screen; the order or place picked there becomes the destination. */
    @JvmField
    val destinationPicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            if (result.resultCode == RESULT_OK && data != null) onOrderChosen(data)
        }

    /**
     * The order returned by the orders screen: with coordinates it becomes the destination at once,
     * else its address is looked up; the order's id and status go with it.
     */
    fun onOrderChosen(data: Intent) {
        val id = data.getStringExtra("order_id")
        val label = data.getStringExtra("label").orEmpty()
        val status = data.getStringExtra("status")
        if (data.hasExtra("lat") && data.hasExtra("lon")) {
            setDestination(CurrentOrder(Customer(GeoPoint(data.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lon", 0.0)), label), status, id))
        } else {
            val zipCity = (data.getStringExtra("zip").orEmpty() + " " + data.getStringExtra("city").orEmpty()).trim()
            val query = listOf(data.getStringExtra("street").orEmpty(), zipCity, data.getStringExtra("country").orEmpty())
                .filter { it.isNotBlank() }.joinToString(", ")
            findPlace(query, null, id, status)
        }
    }

    /**
     * The favourite home or work: a saved one is driven to, changed in the address entry
     * (ActionChoiceListener kind 1) or deleted (kind 0); while none is saved, asks how to set it (kind 0).
     */
    fun routeToAddress(key: String) {
        val label = Strings.translate(if (key == "home") "Zuhause" else "Firma")
        val target = favourite(key)
        if (target != null) {
            val delete = arrayListOf(Strings.translate("Löschen"))
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(label + ": " + target.label)
                .setItems(delete.toTypedArray(), ActionChoiceListener(delete, this, key, label, 0))
                .setPositiveButton(Strings.translate("Hinfahren")) { _, _ -> setDestination(CurrentOrder(target)) }
                .setNeutralButton(Strings.translate("Ändern"), ActionChoiceListener(this, AddressData(target.label), key, Strings.translate("{0} festlegen", label)))
                .setNegativeButton(Strings.translate("Abbrechen"), null)
                .show()
            return
        }
        val actions = arrayListOf(Strings.translate("Adresse eingeben"), Strings.translate("Suchen"))
        if (activeRoute != null) actions.add(Strings.translate("Aktuelles Ziel übernehmen"))
        actions.add(Strings.translate("Aktuelle Position"))
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(Strings.translate("{0} festlegen", label))
            .setItems(actions.toTypedArray(), ActionChoiceListener(actions, this, key, label, 0))
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** The saved favourite home or work (fav_<key>), null while none is saved. */
    fun favourite(key: String): Customer? = settings.getString("fav_$key", null)?.let {
        val json = org.json.JSONObject(it)
        Customer(GeoPoint(json.getDouble("lat"), json.getDouble("lon")), json.optString("label", Strings.translate(if (key == "home") "Zuhause" else "Firma")))
    }

    /** The recent destinations, newest first; the one picked becomes the destination again. */
    fun showRecents() {
        @Suppress("UNCHECKED_CAST")
        val recents = customers.loadRecents() as List<Customer>
        if (recents.isEmpty()) {
            showToast(Strings.translate("Noch keine letzten Ziele"))
            return
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("🕘 " + Strings.translate("Letzte Ziele"))
            .setItems(recents.map { it.label }.toTypedArray()) { _, which -> setDestination(CurrentOrder(recents[which])) }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /**
     * The customer book: the customer picked becomes the destination; one without coordinates has
     * its address looked up first (and its coordinates saved). An empty book says so and still offers
     * a new customer and the import.
     */
    fun showCustomerSearch() {
        @Suppress("UNCHECKED_CAST")
        val list = customers.loadCustomers() as List<FavoriteCustomer>
        if (list.isEmpty()) {
            showToast(Strings.translate("Noch keine Kunden gespeichert"))
        }
        showCustomerChoice(list, true)
    }

    /** Saves the current destination in the customer book as a new customer at its position. */
    fun saveDestinationAsCustomer() {
        val target = activeRoute?.target ?: return
        customers.saveCustomer(FavoriteCustomer(java.util.UUID.randomUUID().toString(), target.label, "", "", "", "", target.coord.lat, target.coord.lon))
        showToast(Strings.translate("{0} als Kunde gespeichert", target.label))
    }

    /** Truck parking along the route ahead (or around the position), nearest first; a tap shows the place. */
    fun searchTruckParking() {
        val position = currentPosition
        if (position == null) {
            showToast(Strings.get("Kein Standort verfügbar"))
            return
        }
        val route = selectedRoute()
        lifecycleScope.launch {
            SearchCoroutine().searchTruckParking(route?.points ?: emptyList<GeoPoint>(), position, this@MainActivity, route?.let { RoutePath(it) }, state)
        }
    }

    /** A truck parking place: its details; on a route it becomes the via stop, else the destination. */
    fun openParkingSpot(spot: ParkingSpot) {
        val label = if (spot.name.isBlank()) spot.kindLabel else spot.name
        val details = listOfNotNull(
            spot.hgvSpaces?.let { Strings.translate("{0} LKW-Plätze", it) },
            if (spot.hasToilets) "WC" else null,
            if (spot.hasShower) Strings.translate("Dusche") else null,
            if (spot.hasFood) Strings.translate("Essen") else null
        )
        val stop = Customer(spot.position, label)
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("🅿 " + label)
            .setMessage(listOf(spot.kindLabel, details.joinToString(" · ")).filter { it.isNotBlank() }.joinToString("\n"))
            .setNegativeButton(Strings.translate("Schließen"), null)
        if (activeRoute != null) {
            builder.setPositiveButton(Strings.translate("Als Zwischenstopp"), MainActivityClickListener2(this, stop, spot, 4))
        } else {
            builder.setPositiveButton(Strings.translate("Hinfahren")) { _, _ -> setDestination(CurrentOrder(stop)) }
        }
        builder.show()
    }

    /** The driving and rest times of the drive-time assistant (DriveTimeManager). */
    fun showDrivingTimes() {
        val state = DriveTimeManager.currentState(this)
        val time = { ms: Long -> DriveTimeManager.formatHoursMinutes(ms) }
        val lines = arrayListOf(
            Strings.translate("Lenkzeit seit der Pause: {0}", time(state.block)),
            Strings.translate("Restlenkzeit: {0}", time(state.remainingDrive())),
            Strings.translate("Heute gefahren: {0}", time(state.day)),
            Strings.translate("Diese Woche: {0}", time(state.weekDriven))
        )
        if (state.remainingBreak() > 0) lines.add(Strings.translate("Pause noch: {0}", time(state.remainingBreak())))
        if (!state.enabled) lines.add(Strings.translate("Lenkzeit-Assistent ist ausgeschaltet"))
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("⏱ " + Strings.translate("Lenkzeit & Pause"))
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(Strings.translate("Schließen"), null)
            .setNeutralButton(Strings.translate("Zurücksetzen / Aus"), MainActivityClickListener(this, 9))
            .show()
    }

    /** What to report at the position: each entry runs its ReportDialogAction (a dialog or the report itself). */
    fun showReportDialog() {
        val position = currentPosition
        if (position == null) {
            showToast(Strings.get("Kein Standort verfügbar"))
            return
        }
        // The index of an entry is the ReportDialogAction kind it runs.
        val entries = arrayOf(
            "📸 " + Strings.translate("Mobiler Blitzer"), "🚗 " + Strings.translate("Stau"),
            "⚠ " + Strings.translate("Gefahrenstelle"), "⛔ " + Strings.translate("Sperrung"),
            "🚧 " + Strings.translate("Baustelle")
        )
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("⚠ " + Strings.translate("Melden"))
            .setItems(entries) { _, which -> ReportDialogAction(this, position, which).invoke() }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /**
     * The whole route on the screen: the camera takes in all of its points, clear of the controls
     * (TaskRunnable2 kind 15: paddings 40, 110, 120 and 30 dp, the window insets and the route info at the bottom).
     */
    fun showRouteOverview() {
        val points = selectedRoute()?.points ?: return
        if (points.size < 2) return
        val bounds = org.maplibre.android.geometry.LatLngBounds.Builder()
        points.forEach { bounds.include(org.maplibre.android.geometry.LatLng(it.lat, it.lon)) }
        val map = map ?: return
        TaskRunnable2(map, bounds.build(), this, 15).run()
    }

    /** Offline maps: the map area on the screen can be saved for driving without internet. */
    fun showOfflineMaps() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("🗺 " + Strings.translate("Offline-Karten"))
            .setMessage(Strings.translate("Den sichtbaren Kartenbereich für die Fahrt ohne Internet speichern?"))
            .setPositiveButton(Strings.translate("Speichern"), MainActivityClickListener(this, 20))
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** The traffic events on the route; a tap zooms to the event and shows its details (MainActivityClickListener2 kind 1). */
    fun showTrafficList() {
        val route = selectedRoute()
        val incidents = route?.traffic.orEmpty()
        if (route == null || incidents.isEmpty()) {
            showToast(Strings.translate("Keine Staus auf der Route"))
            return
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("🚧 " + Strings.translate("Staus auf der Route"))
            .setItems(incidents.map { incidentLabel(it) + if (it.text.isBlank()) "" else " · " + it.text }.toTypedArray(),
                MainActivityClickListener2(incidents, route, this))
            .setNegativeButton(Strings.translate("Schließen"), null)
            .show()
    }


    /** Shows the items as the list under the search field (resultsView): a tap takes one, a long press offers to save it. */
    fun showSearchResults(items: List<ResultItem>) {
        val list = ArrayList(items)
        val view = resultsView as? android.widget.ListView ?: android.widget.ListView(this).also {
            it.setBackgroundColor(android.graphics.Color.WHITE)
            (mapView.parent as FrameLayout).addView(it, FrameLayout.LayoutParams(-1, -2, android.view.Gravity.TOP).also { lp -> lp.topMargin = dpToPx(56) })
            resultsView = it
        }
        view.adapter = object : android.widget.ArrayAdapter<ResultItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
                val row = super.getView(position, convertView, parent)
                (row.findViewById<android.view.View>(android.R.id.text1) as android.widget.TextView).text = list[position].title
                (row.findViewById<android.view.View>(android.R.id.text2) as android.widget.TextView).text = list[position].subtitle
                return row
            }
        }
        view.onItemClickListener = ItemClickListener(list, this, 1)
        view.onItemLongClickListener = ItemLongClickListener(list, this)
        view.visibility = android.view.View.VISIBLE
    }

    /** Suggestions for the search field: for no text the recent destinations and the favourite customers, else the places Photon finds. */
    fun showSearchSuggestions(s: String) {
        lifecycleScope.launch {
            val items = ArrayList<ResultItem>()
            if (s.isBlank()) {
                @Suppress("UNCHECKED_CAST")
                for (recent in customers.loadRecents() as List<Customer>) items.add(ResultItem("🕘 " + recent.label, "", recent, null, null, 24))
                @Suppress("UNCHECKED_CAST")
                for (favorite in customers.loadCustomers() as List<FavoriteCustomer>) items.add(ResultItem("⭐ " + favorite.name, favorite.formatAddress(), null, favorite, null, 20))
            } else {
                @Suppress("UNCHECKED_CAST")
                for (hit in searchSuggestionsOrEmpty(this@MainActivity, s) as List<Pair<Customer, String>>) {
                    val parts = hit.first.label.split(", ", limit = 2)
                    items.add(ResultItem("📍 " + parts[0], if (1 < parts.size) parts[1] else "", hit.first, null, null, 24))
                }
            }
            if (items.isNotEmpty()) showSearchResults(items)
        }
    }

    /** The saved customer becomes the destination: at its coordinates, else its address is looked up first. */
    fun showRouteTarget(customer: FavoriteCustomer) {
        val lat = customer.lat
        val lon = customer.lon
        if (lat != null && lon != null) {
            setDestination(CurrentOrder(Customer(GeoPoint(lat, lon), customer.name), null, customer.id))
        } else {
            lifecycleScope.launch(block = ActionSuspendLambda(this, customer, null, 8))
        }
    }

    /** Makes the destination the current one (with its order's id, else the customer's id as lookupCustomerAddress passes it), keeps it among the recent ones and starts the navigation there. */
    fun startNavigation(destination: Destination) {
        activeRoute = CurrentOrder(destination.customer, null, destination.order?.id ?: destination.customerName)
        layers.setDestination(destination.customer.coord)
        customers.saveRecent(destination.customer)
        hideRoute()
        startNavigation()
    }

    /** A saved customer's menu (long press on it in the results): drive there or delete it from the customer book. */
    fun showSavedAddressMenu(customer: FavoriteCustomer) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("⭐ " + customer.name)
            .setItems(arrayOf(Strings.translate("Hinfahren"), Strings.translate("Löschen"))) { _, which ->
                if (which == 0) {
                    showRouteTarget(customer)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    customers.saveList(ArrayList((customers.loadCustomers() as List<FavoriteCustomer>).filter { it.id != customer.id }))
                }
            }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** A found place (long press on it in the results): offers to save it as a customer. */
    fun handleAddressInput(customer: Customer) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📍 " + customer.label)
            .setPositiveButton(Strings.translate("Als Kunde speichern"), ItemClickListener2(this, customer, 0))
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** Asks for the customer's name (the place's label to start with) and saves the place in the customer book. */
    fun editCustomer(customer: Customer) {
        val field = android.widget.EditText(this)
        field.setText(customer.label)
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(Strings.translate("Kunde speichern"))
            .setView(field)
            .setPositiveButton(Strings.translate("Speichern")) { _, _ ->
                val name = field.text.toString().trim().ifBlank { customer.label }
                customers.saveCustomer(FavoriteCustomer(java.util.UUID.randomUUID().toString(), name, "", "", "", "", customer.coord.lat, customer.coord.lon))
                showToast(Strings.translate("{0} als Kunde gespeichert", name))
            }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** The voice input's session (SpeechRecognizer); its listener hands what was said to [handleVoiceInput]. */
    val voiceControl by lazy { VoiceControl(this) }

    /** What the voice input is hearing (partial results), over the map. */
    val voiceText: android.widget.TextView by lazy { mapLabel(android.view.Gravity.TOP) }

    /** The mic that pulses while the voice input listens: the voice button. */
    val voiceMic: android.widget.TextView get() = mainButtons.getValue(23)

    /** The mic's pulse while listening (VoiceRecognitionListener.onReadyForSpeech). */
    @JvmField
    var pulseAnimator: android.animation.ObjectAnimator? = null

    /** The voice question awaiting a yes or no (a Converter given true or false), null without one. */
    @JvmField
    var activeCommand: Converter? = null

    /** The timeout of the voice question (stopActiveCommand). */
    @JvmField
    var commandHandler: kotlinx.coroutines.Job? = null

    /** The order id last started by voice. */
    @JvmField
    var voiceStartedOrderId: String? = null

    /** The mic stops pulsing and is back at its size. */
    fun resetVoiceUi() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        mainButtons[23]?.let { it.scaleX = 1f; it.scaleY = 1f }
    }

    /** The voice button shows whether the voice input listens: full colour while it does. */
    fun refreshVoiceButton() {
        mainButtons[23]?.alpha = if (voiceControl.listening) 1f else 0.5f
    }

    /** A voice message over the map; unless [keep], it goes after 4 s. */
    fun showMessage(text: String, keep: Boolean) {
        showVoiceOverlay(text, keep, 4000)
    }

    /**
     * What was said (the recognizer's candidates, best first): in yes/no mode the answer goes to
     * the question's command (a misheard one asks again); else a command the app lists is carried
     * out ([voiceCommand]), and a spoken "navigiere nach ..." looks for the customer or place (SearchCoroutine.searchCustomers).
     */
    fun handleVoiceInput(candidates: List<String>) {
        refreshVoiceButton()
        val texts = candidates.map { NaviCommandParser.normalizeText(it) }
        if (voiceMode == VoiceMode.YES_NO) {
            val answer = texts.firstNotNullOfOrNull {
                when {
                    NaviCommandParser.containsWholeWord(it, "ja", "jawohl", "genau", "yes") -> true
                    NaviCommandParser.containsWholeWord(it, "nein", "nee", "no") -> false
                    else -> null
                }
            }
            val command = activeCommand
            if (answer == null || command == null) {
                val again = Strings.translate("Nichts verstanden – bitte noch einmal")
                showMessage(again, false)
                // The question stays open: it is asked again and yes or no listened for (ActivityAction kind 1).
                if (command != null) voice.speak(again, ActivityAction(this, 1))
                return
            }
            activeCommand = null
            commandHandler?.cancel()
            voiceMode = VoiceMode.COMMAND
            command.convert(answer)
            return
        }
        // "Nächster Auftrag": the next open order is offered (MainActivityTask kind 4).
        if (texts.any { it.contains("nächster auftrag") }) {
            lifecycleScope.launch(block = MainActivityTask(this, null, 4))
            return
        }
        val command = texts.firstNotNullOfOrNull { voiceCommand(it) }
        if (command != null) {
            runVoiceCommand(command.first, command.second)
            return
        }
        // A destination after its verb, or a plant part ("… Halle 42") as it is said.
        val destination = texts.firstNotNullOfOrNull { NaviCommandParser.extractDestination(it) ?: it.takeIf { PlaceParser.matchesLoadingTerm(it) } }
        if (destination != null) lifecycleScope.launch { SearchCoroutine().searchCustomers(destination, this@MainActivity, candidates.first()) }
        else showToast(Strings.translate("Nicht verstanden: {0}", candidates.first()))
    }

    /**
     * The command of the spoken text (normalized) among those VoiceHintsProvider lists, as the main
     * menu's action key where the menu has it, with the text; null when it is none of them.
     */
    fun voiceCommand(text: String): Pair<String, String>? {
        fun starts(vararg words: String) = NaviCommandParser.startsWithAny(text, *words)
        fun has(vararg words: String) = NaviCommandParser.containsWholeWord(text, *words)
        val place = NaviCommandParser.extractDestination(text)
        val key = when {
            starts("nach hause", "zuhause") || place == "hause" || place == "zuhause" -> "home"
            starts("zur firma", "in die firma") || place == "firma" -> "work"
            has("melden", "melde") -> "report"
            has("zwischenstopp", "zwischenziel") && has("entfernen", "löschen") -> "via_remove"
            has("tankstelle", "tankstellen", "tanken") -> "fuel"
            starts("wie lange", "wann bin ich", "wann sind wir", "wie weit") -> "eta"
            has("stau", "staus", "baustelle", "baustellen", "verkehr") -> "traffic"
            has("beschränkung", "beschränkungen", "einschränkungen") -> "restrictions"
            has("alternative", "alternativroute", "ausweichroute", "meiden", "vermeiden") -> "alternative"
            starts("lauter") -> "louder"
            starts("leiser") -> "quieter"
            has("ansagen", "sprachansagen", "ton") && has("aus") || text == "stumm" -> "sound_off"
            starts("wiederhol", "noch einmal", "nochmal") -> "repeat"
            has("privatfahrt", "privat") -> "tracking"
            starts("stop", "navigation beenden", "navigation stoppen", "beenden") -> "stop"
            has("nachtmodus") -> "night"
            else -> return null
        }
        return Pair(key, text)
    }

    /** Carries the spoken command out (its key and text from [voiceCommand]). */
    fun runVoiceCommand(key: String, text: String) {
        val position = currentPosition
        when (key) {
            // A saved favourite is driven to at once; without one, the driver is asked how to set it.
            "home", "work" -> favourite(key)?.let { setDestination(CurrentOrder(it)) } ?: onMenuAction(key)
            "via_remove", "traffic" -> onMenuAction(key)
            "fuel" -> {
                if (position == null) return showToast(Strings.get("Kein Standort verfügbar"))
                fun has(vararg words: String) = NaviCommandParser.containsWholeWord(text, *words)
                val mode = when {
                    has("zwischenstopp", "zwischenziel") -> FuelSearchMode.AS_STOP
                    has("günstigste", "günstigsten", "billigste", "billigsten") -> FuelSearchMode.CHEAPEST
                    else -> FuelSearchMode.NEAREST
                }
                val fuelType = listOf("diesel", "e5", "e10").firstOrNull { has(it) } ?: getFuelType()
                lifecycleScope.launch { SearchCoroutine().announceNearestFuel(Pair(position, 10), this@MainActivity, fuelType, mode) }
            }
            "eta" -> {
                val left = state?.remainingTime ?: selectedRoute()?.duration
                if (left == null) voice.speak(Strings.translate("Kein Ziel gesetzt"), null)
                else voice.speak(TimeUtilsKt.formatDuration(left.toLong()) + ", " +
                    Strings.format("Ankunft {0}", formatClock(System.currentTimeMillis() + (left * 1000).toLong())), null)
            }
            "restrictions" -> ClickHandler(this, 5, ArrayList(currentRestrictions)).onClick(null)
            "alternative" -> {
                val order = activeRoute
                if (position == null || order == null) return voice.speak(Strings.translate("Kein Ziel gesetzt"), null)
                rerouting = true
                lifecycleScope.launch { rerouteAlternative(this@MainActivity, position, order, null, selectedRoute(), state) }
            }
            "report" -> {
                if (position == null) return showToast(Strings.get("Kein Standort verfügbar"))
                val type = listOf("stau", "unfall", "sperrung", "baustelle").firstOrNull { NaviCommandParser.containsWholeWord(text, it) }
                if (type == null) showReportDialog() else sendReport(position, type, null)
            }
            // The announcements' volume boost one step up or down (the levels of the voice settings).
            "louder", "quieter" -> {
                val levels = TextToSpeechManager.PAUSE_DURATIONS
                val at = levels.indexOf(voice.prefs.getInt("ttsBoost", 1000)).let { if (it < 0) 2 else it }
                voice.prefs.edit().putInt("ttsBoost", levels[(at + if (key == "louder") 1 else -1).coerceIn(0, levels.size - 1)]).apply()
                voice.updateLoudness()
                voice.previewVoice(null)
            }
            "sound_off" -> if (settings.getBoolean("voice", true)) toggleVoiceAnnouncements()
            "repeat" -> voice.speak(voice.lastText, null)
            "tracking" -> {
                UiUtils.pauseTracking(this)
                voice.speak(Strings.localize("Okay."), null)
            }
            // The map's night style from now on (the settings' "Immer Nacht").
            "night" -> {
                settings.edit().putString("nightMode", "night").apply()
                refreshMapState()
            }
            "stop" -> {
                stopNavigation()
                voice.speak(Strings.localize("Okay."), null)
            }
        }
    }

    /** Speaks the question; then the voice input listens for yes or no (for 6 s, ActivityAction kind 1) and gives it to [command]. */
    fun speakInstruction(text: String, command: Converter) {
        activeCommand = command
        voice.speak(text, ActivityAction(this, 1))
    }

    /** The navigation ends; the destination stays. */
    fun stopNavigation() {
        navigating = false
        state = null
        updateMapToggles()
    }

    /** The order becomes the destination: at its coordinates, else its address is looked up. */
    fun handleOrder(order: Order) {
        val lat = order.lat
        val lon = order.lon
        if (lat != null && lon != null) {
            setDestination(CurrentOrder(Customer(GeoPoint(lat, lon), if (order.customer.isBlank()) order.formatAddress() else order.customer), order.status, order.id))
        } else {
            openOrder(order)
        }
    }

    /** New orders waiting to be shown as a dialog (loadOrders), oldest first. */
    @JvmField
    val backStack = ArrayList<Order>()

    /** The number of open orders at the last poll (loadOrders). */
    @JvmField
    var openOrderCount = 0

    /** The orders button of the main screen, which shows the open orders' count. */
    val ordersBtn: android.widget.Button get() = mainButtons.getValue(2)

    /** A new order: accept (drive there) or reject it (DialogClickListener3 kinds 0 and 1). */
    fun showOrderDialog(order: Order) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("📦 " + order.getTypeLabel() + ": " + (if (order.customer.isBlank()) order.city else order.customer))
            .setMessage(order.formatAddress())
            .setPositiveButton(Strings.translate("Annehmen"), DialogClickListener3(this, order, 0))
            .setNegativeButton(Strings.translate("Ablehnen"), DialogClickListener3(this, order, 1))
            .show()
    }

    /** Rejecting an order: the reason picked goes with the status "abgelehnt" (MainActivityClickListener2 kind 5). */
    fun showRejectOrderDialog(order: Order) {
        val reasons = arrayOf("Keine Kapazität / LKW voll", "Zeitfenster nicht schaffbar", "Lenkzeit erreicht", "Fahrzeug passt nicht (Maße/Gewicht)", "Sonstiges")
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(Strings.translate("Auftrag ablehnen – Grund?"))
            .setItems(reasons.map { Strings.translate(it) }.toTypedArray(), MainActivityClickListener2(this, order, reasons, 5))
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** Draws the visible map's restrictions, each rated against the selected vehicle profile. */
    fun renderRestrictions() {
        val profile = ProfileStore(this).selected()
        layers.restrictions = restrictions.map { kotlin.Pair(it, OverpassRestrictions.severityFor(it, profile)) }
        layers.updateRestrictions()
    }

    /** The visible map's restrictions are loaded again once the camera rests (MainActivityTask kind 2, at most one load at a time). */
    var restrictionsJob: kotlinx.coroutines.Job? = null

    fun onCameraIdle() {
        if (restrictionsJob?.isActive != true) restrictionsJob = lifecycleScope.launch(block = MainActivityTask(this, null, 2))
    }

    /** The chosen route's path the cameras along it are computed for (CameraReportLambda drops a result for another). */
    @JvmField
    var cameraRoutePath: RoutePath? = null

    /** The speed cameras along the chosen route, by distance along it (CameraReportLambda). */
    @JvmField
    var routeCameras: List<ScoredPlace> = emptyList()

    /** The route the toast "no cameras on this route" was last shown for. */
    @JvmField
    var noCamerasToastRoute: Route? = null

    /** The cameras drawn on the map: those along the chosen route. */
    fun buildCandidateList(): ArrayList<CameraSpot> = ArrayList(routeCameras.map { it.item })

    /** The camera warner is on: no setting of this version turns it off. */
    fun isCameraWarningEnabled(): Boolean = true

    /** The camera last warned of (spoken once), and the one the warning row shows. */
    @JvmField
    var warnedCamera: String? = null

    @JvmField
    var cameraRow: android.widget.LinearLayout? = null

    /**
     * The next camera ahead on the chosen route within 1 km: shown over the map with its distance and
     * the buttons to confirm it or say it is gone (CameraReportLambda type 0), spoken once; a camera
     * warned of and now 50 m behind is reported as passed (markCameraPassed).
     */
    fun updateCameraInfo() {
        val position = currentPosition
        val path = cameraRoutePath
        val along = if (position == null || path == null) null else path.project(position).distance
        val warned = routeCameras.firstOrNull { it.item.id == warnedCamera }
        if (along != null && warned != null && along > warned.alongRoute + 50) {
            warnedCamera = null
            lifecycleScope.launch { markCameraPassed(warned.item, position!!, currentHeading, currentSpeed) }
        }
        val next = if (along == null || !isCameraWarningEnabled()) null else routeCameras.firstOrNull { it.alongRoute >= along }
        if (next == null || next.alongRoute - along!! > 1000) {
            cameraRow?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
            cameraRow = null
            return
        }
        val camera = next.item
        val text = "📸 " + Strings.translate("Blitzer in {0}", formatDistance(next.alongRoute - along)) + (camera.speed?.let { " · $it km/h" } ?: "")
        if (warnedCamera != camera.id) {
            warnedCamera = camera.id
            voice.speakQuietly(Strings.translate("Achtung Blitzer"))
        }
        val row = cameraRow ?: android.widget.LinearLayout(this).also {
            (mapView.parent as FrameLayout).addView(it, FrameLayout.LayoutParams(-1, -2, android.view.Gravity.BOTTOM).also { lp -> lp.bottomMargin = dpToPx(48) })
            cameraRow = it
        }
        row.removeAllViews()
        row.addView(android.widget.TextView(this).apply { this.text = text })
        for ((label, confirmed) in listOf("✔ " + Strings.translate("Bestätigen") to true, "✖ " + Strings.translate("Nicht da") to false)) {
            row.addView(android.widget.Button(this).apply {
                this.text = label
                setOnClickListener { lifecycleScope.launch(block = CameraReportLambda(this@MainActivity, camera, confirmed, position!!)) }
            })
        }
    }

    /** The road of the position: the street line, else the street of the route's step being driven. */
    fun currentRoad(): String =
        streetName.text.toString().ifBlank { selectedRoute()?.steps?.getOrNull((state?.stepIndex ?: 1) - 1)?.street.orEmpty() }

    /**
     * The data along the route now drawn: its speed cameras (ServiceCoroutine kind 4), the truck
     * restrictions on the routes (refreshRoutes) and, as warnings on the map, its Autobahn traffic
     * (TrafficWarningSource mode 1) and the roadworks and schools of the map cells it crosses.
     */
    fun loadRouteData(route: Route) {
        lifecycleScope.launch(block = ServiceCoroutine(this, route, null, 4))
        routeRefreshRunning = true
        val id = ++routeRefreshId
        lifecycleScope.launch { refreshRoutes(routes, false, this@MainActivity, id, null, 0.0) }
        lifecycleScope.launch {
            val markers = ArrayList<WarnMarker>()
            val path = RoutePath(route)
            try {
                val client = AutobahnRoadClient()
                val entries = ServiceCoroutine(ArrayList(route.roads), client, null, 13).run(this) as List<*>
                @Suppress("UNCHECKED_CAST")
                val traffic = withContext(Dispatchers.Default, TrafficWarningSource(route, entries, client, emptyList<TrafficReport>(), null, 1) as suspend CoroutineScope.() -> List<kotlin.Pair<String, List<RouteOverlay>>>)
                for (overlay in traffic.flatMap { it.second }) markers.add(WarnMarker(overlay.point, "hazard"))
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
            }
            try {
                val cells = OverpassRestrictions.collectCells(path, 0.0).first
                @Suppress("UNCHECKED_CAST")
                val sites = withContext(Dispatchers.IO, CellLoadCoroutine(this@MainActivity, cells, null, 1) as suspend CoroutineScope.() -> List<OsmElement>)
                for (site in sites) markers.add(WarnMarker(site.point, "roadworks"))
                @Suppress("UNCHECKED_CAST")
                val schools = withContext(Dispatchers.IO, CellLoadCoroutine(this@MainActivity, cells, null, 2) as suspend CoroutineScope.() -> List<SchoolPlace>)
                for (school in schools) markers.add(WarnMarker(school.position, if (school.isKindergarten) "kindergarten" else "school"))
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
            }
            if (route === selectedRoute()) {
                layers.warnings = markers
                layers.updateWarnings()
            }
        }
    }

    /** Shows the address at the position (Photon reverse lookup) in the street line. */
    fun updateAddress() {
        val position = currentPosition ?: return
        lifecycleScope.launch {
            val place = try {
                withContext(Dispatchers.IO) { ContinuationTask(10, PhotonGeocoder(), position).run() } as Customer?
            } catch (e: Exception) { null }
            if (place != null) streetName.text = place.label
        }
    }

    /** The truck restrictions on the route (MapClickListener looks a tapped one up here first). */
    @JvmField
    var currentRestrictions: List<RouteEvent> = emptyList()

    /** All truck restrictions loaded around the map (those the map shows). */
    @JvmField
    var restrictions: List<RoadRestriction> = emptyList()

    /** The search results under the search field, while shown. */
    @JvmField
    var resultsView: android.view.View? = null

    /** Closes the search results. */
    fun hideResults() {
        resultsView?.visibility = android.view.View.GONE
    }

    /** Leaves the search field: no focus, keyboard closed. */
    fun exitSearchMode() {
        searchInput.clearFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager).hideSoftInputFromWindow(searchInput.windowToken, 0)
    }

    /** A fuel station with its price for the fuel type. */
    fun priceFor(station: FuelStation, fuelType: String): FuelStationInfo =
        FuelStationInfo(station, fuelType, when (fuelType) { "e5" -> station.e5; "e10" -> station.e10; else -> station.diesel })

    /** The fuel station's details with its price. */
    fun showFuelPriceDialog(info: FuelStationInfo) {
        val station = info.station
        val price = info.price
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("⛽ " + station.name)
            .setMessage(listOf(station.brand, station.address, info.fuelType + ": " + (if (price != null) String.format(java.util.Locale.GERMANY, "%.3f €", price) else "–"))
                .filter { it.isNotBlank() }.joinToString("\n"))
            .setPositiveButton(Strings.translate("Schließen"), null)
            .show()
    }

    /** Pixels for density-independent pixels. */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /** The system bars' insets over the map: none, the root is padded clear of them (EdgeToEdge). */
    @JvmField
    val insets = android.graphics.Rect()

    /** The drive-time button (main button kind 20). */
    val btnDrive: android.view.View get() = mainButtons.getValue(20)

    /** The drive-time button is shown while the drive-time assistant is on. */
    fun refreshDriveButton() {
        btnDrive.visibility = if (DriveTimeManager.currentState(this).enabled) android.view.View.VISIBLE else android.view.View.GONE
    }

    /** The camera permission asked for the address photo; once granted, the camera opens. */
    @JvmField
    val photoPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) photoCamera.launch(null) }

    /** The customer list file (CSV) to import. */
    @JvmField
    val csvPicker: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> if (uri != null) lifecycleScope.launch(block = ActionSuspendLambda(this, uri, null, 9)) }

    /** The microphone permission for the voice control; once granted, it listens. */
    @JvmField
    val micPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) startVoiceControl(VoiceMode.COMMAND) }

    /** The delivery leg that waits until the truck is loaded (the pickup is driven first). */
    @JvmField
    var nextLeg: CurrentOrder? = null

    /** Keeps the leg to drive once loaded (null: none). */
    fun saveNextLeg(leg: CurrentOrder?) {
        nextLeg = leg
    }

    /** Loaded: the waiting leg becomes the destination. */
    fun loadPendingTarget() {
        val leg = nextLeg ?: return
        nextLeg = null
        setDestination(leg)
    }

    /** A customer's name, address and note to fill in and save in the customer book (a new one without [customer]). */
    fun showCustomerDialog(customer: FavoriteCustomer?, lat: Double?, lon: Double?) {
        val labels = listOf("Name", "Straße Nr.", "PLZ", "Ort", "Notiz")
        val values = listOf(customer?.name, customer?.street, customer?.zip, customer?.city, customer?.note)
        val form = android.widget.LinearLayout(this)
        form.orientation = android.widget.LinearLayout.VERTICAL
        val fields = labels.mapIndexed { i, label ->
            android.widget.EditText(this).also { it.hint = Strings.translate(label); it.setText(values[i] ?: ""); form.addView(it) }
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("⭐ " + Strings.translate(if (customer == null) "Neuer Kunde" else "Kunde bearbeiten"))
            .setView(form)
            .setPositiveButton(Strings.translate("Speichern")) { _, _ ->
                val text = fields.map { it.text.toString().trim() }
                if (text[0].isBlank()) return@setPositiveButton
                customers.saveCustomer(FavoriteCustomer(customer?.id ?: java.util.UUID.randomUUID().toString(), text[0], text[1], text[2], text[3], text[4], lat ?: customer?.lat, lon ?: customer?.lon))
                showToast(Strings.translate("{0} als Kunde gespeichert", text[0]))
            }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** When the app signature was last checked (the periodic refresh checks it every 30 minutes while navigating). */
    @JvmField
    var lastSaved = 0L

    /** When the position was last sent to the dispatch (at most once a minute). */
    @JvmField
    var lastPositionUploadAt = 0L

    /** When a route was last requested; after 5 minutes the periodic refresh asks for a fresh one. */
    @JvmField
    var lastRouteRequestAt = 0L

    /** Set while a new route is being searched after leaving the route. */
    @JvmField
    var rerouting = false

    /** The progress along the route (remaining distance and time), null without navigation. */
    @JvmField
    var state: RouteProgress? = null

    /** Whether the map style now loaded is the night style. */
    @JvmField
    var nightStyleLoaded = false

    /** The map's night mode: the setting "nightMode" (always day or night), or with "auto" the system's (UI_MODE_NIGHT_MASK 48, UI_MODE_NIGHT_YES 32). */
    fun isNightMode(): Boolean = when (settings.getString("nightMode", "auto")) {
        "day" -> false
        "night" -> true
        else -> resources.configuration.uiMode and 48 == 32
    }

    /** Every 2 s: the toggles' buttons follow state that changes elsewhere (dashcam service, navigation). */
    fun onPeriodicTick() {
        updateMapToggles()
    }

    /** The line under the map while navigating: the given text, else the remaining distance and time. */
    fun updateStatLine(text: String?) {
        val progress = state
        routeInfo.text = text ?: if (progress == null) "" else
            Strings.format("{0} km · {1} min", String.format(java.util.Locale.ROOT, "%.1f", progress.remaining / 1000), Math.round(progress.remainingTime / 60)) +
                " · " + Strings.format("Ankunft {0}", formatClock(System.currentTimeMillis() + (progress.remainingTime * 1000).toLong()))
    }

    /** The periodic refresh (runPeriodicRefresh) while the screen is started. */
    var refreshJob: kotlinx.coroutines.Job? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNotifyIntent(intent)
    }

    /**
     * An action of a new order's notification (OrderNotifications): only with this install's
     * notify secret, the order is looked up again and accepted, declined or opened.
     */
    fun handleNotifyIntent(intent: Intent?) {
        val orderId = intent?.getStringExtra("notify_order_id") ?: return
        val action = intent.getStringExtra("notify_action") ?: return
        if (intent.getStringExtra("notify_secret") != OrderNotifications.getNotifySecret(this)) return
        lifecycleScope.launch(block = ServiceCoroutine(this, action, orderId, null, 3))
    }

    /**
     * The delivery address on a photographed delivery note or order picture, read by AddressExtractor
     * from the recognised lines and their boxes, as "street number, postal city"; null when none was read.
     */
    fun photoAddress(text: com.google.mlkit.vision.text.Text): String? {
        val lines = ArrayList<TextLine>()
        for (block in text.textBlocks) for (line in block.lines) {
            val box = line.boundingBox
            lines.add(TextLine(line.text, box?.top ?: 0, box?.left ?: 0, box?.bottom ?: 0, box?.right ?: 0))
        }
        val address = AddressExtractor.resolveRoles(lines).delivery ?: return null
        return listOf(listOf(address.street, address.houseNumber), listOf(address.postalCode, address.city))
            .map { part -> part.filter { !it.isNullOrBlank() }.joinToString(" ") }
            .filter { it.isNotEmpty() }.joinToString(", ")
    }


    /** The truck is driving (above walking pace), from the last position fix. */
    val isMoving: Boolean get() = currentSpeed > 5

    /** A distance to read: "350 m", or "2,4 km" from 1 km on. */
    fun formatDistance(meters: Double): String =
        if (meters < 1000) (Math.round(meters / 10) * 10).toString() + " m" else String.format(java.util.Locale.GERMANY, "%.1f km", meters / 1000)

    /** A distance to speak: "350 Metern", or "2,4 Kilometern" from 1 km on. */
    fun formatDistanceSpoken(meters: Double): String =
        if (meters < 1000) Strings.translate("{0} Metern", Math.round(meters / 10) * 10) else Strings.translate("{0} Kilometern", String.format(java.util.Locale.GERMANY, "%.1f", meters / 1000))

    /** The fuel station picked by voice: a via stop on the active route, else the destination. */
    fun onFuelStationChosen(station: FuelStation, asStop: Boolean) {
        val stop = Customer(station.location, station.name.ifBlank { station.brand })
        if (!asStop) {
            setDestination(CurrentOrder(stop))
            return
        }
        currentLocationInfo = stop
        distanceMeters = null
        layers.via = stop.coord
        layers.updateVia()
        requestRoute(if (navigating) RouteUpdateKind.REROUTE else RouteUpdateKind.NEW)
    }

    /** The customer's name last searched by voice while standing. */
    var lastCustomerName: String? = null

    /** A voice search found nothing: says so with the text heard. */
    fun handleNoMatches(text: String) {
        showToast(Strings.translate("Nichts gefunden: {0}", text))
    }

    /** Makes the place the destination under the name, keeps it among the recent ones and starts the navigation. */
    fun startNavigation(destination: CurrentOrder, name: String) {
        activeRoute = destination
        destinationName = name
        layers.setDestination(destination.target.coord)
        customers.saveRecent(destination.target)
        hideRoute()
        startNavigation()
    }

    /** The routes found by the last search (the first is the fastest); the chosen one is on the map. */
    @JvmField
    var routes: List<Route> = emptyList()

    /** The vehicle profile the routes were planned with. */
    @JvmField
    var activeProfile: VehicleProfile? = null

    /** Segments avoided on the current routes; cleared when new routes arrive. */
    @JvmField
    val avoidedSegments = HashSet<Any>()

    /** Set when the app resumes; cleared when new routes arrive. */
    @JvmField
    val onResumeSet = HashSet<Any>()

    /** How often the position was found off the route (both reset by a new route). */
    @JvmField
    var offRouteCounter = 0

    @JvmField
    var offRouteCount = 0

    /** Failed reroutes in a row: only the first shows a toast (reset by a new route). */
    @JvmField
    var rerouteFailures = 0

    /** The places (with their heading) the routes must not pass: restrictions the driver asked to avoid. */
    @JvmField
    val blockedStops = ArrayList<RouteOverlay>()

    /** The restriction the route now searched is to avoid (one of blockedStops); null without one. */
    @JvmField
    var avoidedRestriction: RouteOverlay? = null

    /** A route request that came while a search ran; requested when the search ends. */
    @JvmField
    var pendingRouteUpdate: RouteUpdateKind? = null

    /** Set for a destination loaded from an order: navigation starts once its route is there. */
    @JvmField
    var hasLoadedTarget = false

    /** A title to announce once the route to the new destination is there. */
    @JvmField
    var currentTitle: String? = null

    /** "Neuberechnung" over the map while the route is planned again after leaving it. */
    val rerouteBadge: android.widget.TextView by lazy {
        mapLabel(android.view.Gravity.CENTER).also {
            it.text = Strings.translate("Route wird neu berechnet")
            it.visibility = android.view.View.GONE
        }
    }

    /** The start button (main button kind 7). */
    val startBtn: android.view.View get() = mainButtons.getValue(7)

    /** The traffic button (main button kind 1): the list of traffic events on the route. */
    val trafficListBtn: android.view.View get() = mainButtons.getValue(1)

    /** Shows the route of the index among routes on the map, with its data loaded when it is another route; a new route ([newRoute]) brings the camera to its start, [showInfo] its summary. */
    fun selectRoute(index: Int, newRoute: Boolean, showInfo: Boolean) {
        val before = selectedRoute()
        layers.setRoute(routes, index)
        announcedStep = -1
        val route = routes.getOrNull(layers.selectedIndex) ?: return
        distanceMeters = route.distance
        if (route === before) refreshCameras(false) else loadRouteData(route)
        if (newRoute && !navigating) route.points.firstOrNull()?.let { moveCameraTo(it, true) }
        if (showInfo) showRouteSummary(route)
    }

    /** Draws the routes again (the chosen one and the alternatives with their time labels); selectRoute has loaded the route's data. */
    fun drawRoute(@Suppress("UNUSED_PARAMETER") route: Route) {
        layers.updateRoutes()
    }

    /** The route line: distance and time of the route, and the delay by traffic. */
    fun showRouteSummary(route: Route) {
        val delay = Math.round(route.trafficDelay / 60)
        routeInfo.text = Strings.format("{0} km · {1} min", String.format(java.util.Locale.ROOT, "%.1f", route.distance / 1000), Math.round(route.duration / 60)) +
            if (delay > 0) " · " + Strings.format("+{0} min Stau", delay) else ""
    }

    /** The time of day of the moment (ms) as HH:mm. */
    fun formatClock(millis: Long): String = java.text.SimpleDateFormat("HH:mm", java.util.Locale.GERMANY).format(java.util.Date(millis))

    /** Speaks the title of the destination the route now leads to. */
    fun announceRouteStart(title: String) {
        voice.speakQuietly(title)
    }

    /** The place of the address (its first hit), null when none is found. */
    suspend fun geocodeAddress(address: AddressData): Customer? =
        services.searchAddress(address.street.orEmpty(), address.number.orEmpty(), address.zip.orEmpty(), address.city.orEmpty(), address.country.orEmpty()).firstOrNull()

    /** The form for a trip from a loading point to an unloading point (their addresses, the order reference and a label); "Suchen" runs searchDestination. */
    fun showDestinationDialog(from: AddressData?, to: AddressData?, ref: String?, label: String?) {
        val layout = android.widget.LinearLayout(this)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        fun field(hint: String, value: String?) = android.widget.EditText(this).also {
            it.hint = Strings.translate(hint)
            it.setText(value.orEmpty())
            layout.addView(it)
        }
        val stops = listOf("Ladestelle" to from, "Abladestelle" to to).map { (name, a) ->
            listOf(field(name, a?.name), field("Straße", a?.street), field("Hausnummer", a?.number), field("PLZ", a?.zip), field("Ort", a?.city))
        }
        val refField = field("Auftragsnummer", ref)
        val labelField = field("Bezeichnung", label)
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(Strings.translate("Ladestelle → Abladestelle"))
            .setView(layout)
            .setPositiveButton(Strings.translate("Suchen")) { _, _ ->
                val (a, b) = stops.map { f -> f.map { it.text.toString().trim() }.let { AddressData(it[0], it[1], it[2], it[3], it[4]) } }
                lifecycleScope.launch { searchDestination(this@MainActivity, a, b, refField.text.toString().trim().ifBlank { null }, labelField.text.toString().trim()) }
            }
            .setNegativeButton(Strings.translate("Abbrechen"), null)
            .show()
    }

    /** The truck restrictions met on each route (refreshRoutes), by distance along it. */
    @JvmField
    val routeRestrictions = HashMap<Route, List<FeatureMatch>>()

    /** How far along the chosen route (m) its restrictions are loaded (collectCells). */
    @JvmField
    var restrictionsLoadedUntil = 0.0

    /** Set while a refresh of the routes' restrictions (refreshRoutes) runs. */
    @JvmField
    var routeRefreshRunning = false

    /** The number of the latest refreshRoutes request; only that one clears routeRefreshRunning. */
    @JvmField
    var routeRefreshId = 0

    /** A fuel search (PriceLoader) is under way; cleared when it ends. */
    @JvmField
    var fuelSearchRunning = false

    /** The found fuel stations on the map: price (or brand) as label, open ones green, those along the route blue. */
    fun updateLayers(infos: List<FuelStationInfo>) {
        layers.fuelStations = infos.map {
            FuelStation2(it.station.id, it.price?.let { p -> formatThreeDecimals(p) } ?: it.station.brand.ifBlank { it.station.name },
                it.station.location, it.station.isOpen == true, it.onRoute)
        }
        layers.updateFuelStations()
    }

    /** The list of found fuel stations with their prices (cheapest marked); picking one shows its details. */
    fun showStationsDialog(request: PriceRequest, infos: List<FuelStationInfo>, fuelType: String, navigating: Boolean) {
        if (infos.isEmpty()) {
            showToast(Strings.get("Keine Tankstellen gefunden"))
            return
        }
        val holder = ValueHolder().also { it.value = infos }
        val list = android.widget.ListView(this)
        list.adapter = RouteResultAdapter(holder, this, createThemedContext() as android.view.ContextThemeWrapper, infos.mapNotNull { it.price }.minOrNull())
        list.onItemClickListener = ItemClickListener(kotlin.jvm.internal.Ref.ObjectRef<List<FuelStationInfo>>().also { it.element = infos }, this, 0)
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("⛽ " + FuelStations.fuelTypeLabel(fuelType))
            .setMessage(infos.map { FuelStations.attribution(it.station.source) }.distinct().joinToString("\n"))
            .setView(list)
            .setNeutralButton("🔄 " + Strings.translate("Aktualisieren"), null)
            .setNegativeButton(Strings.translate("Schließen"), null)
            .show()
        // The refresh asks again (ClickHandler kind 4), past the cache; the list closes.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).setOnClickListener(ClickHandler(this, 4, request))
        layerDialog = dialog
    }

    /** The row's price is the cheapest of the list. */
    fun isCheapest(info: FuelStationInfo, cheapest: Double?): Boolean =
        info.price != null && cheapest != null && info.price <= cheapest

    /** A price with three decimals, e.g. "1.789". */
    fun formatThreeDecimals(value: Double): String = String.format(java.util.Locale.US, "%.3f", value)

    /** How far the station is, and whether it lies along the route. */
    fun describeRouteDistance(info: FuelStationInfo): String {
        val km = String.format(java.util.Locale.GERMANY, "%.1f km", info.distance / 1000.0)
        return if (info.onRoute) Strings.get("{0} · an der Route", km) else km
    }

    /** A text line of a list row; secondary lines are dimmer. */
    fun createLabel(context: android.content.Context, text: String, secondary: Boolean): android.widget.TextView =
        android.widget.TextView(context).also {
            it.text = text
            it.textSize = 14f
            it.setTextColor(if (secondary) android.graphics.Color.parseColor("#FFB4BCC7") else -1)
        }


    override fun onStart() {
        super.onStart()
        mapView.onStart()
        // A first run hands over to the setup in onCreate; the setup asks for what it needs.
        if (!isFinishing) startLocationUpdates()
        if (DashcamService.dashcamRunning) DashcamService.speedLimitListener = speedLimitListener
        refreshJob = lifecycleScope.launch { this@MainActivity.runPeriodicRefresh(this) }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // The licence check of the main screen, silently (at most once per check interval); then the gate.
        lifecycleScope.launch(block = ActivityTaskCoroutine(this, true, null, 0))
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        (getSystemService(LOCATION_SERVICE) as android.location.LocationManager).removeUpdates(this)
        refreshJob?.cancel()
        super.onStop()
    }

    override fun onDestroy() {
        if (DashcamService.speedLimitListener === speedLimitListener) DashcamService.speedLimitListener = null
        mapView.onDestroy()
        super.onDestroy()
    }
}
