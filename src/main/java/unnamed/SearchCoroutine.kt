/*
 * Connects user actions to background work: fuel station search with a spoken result, hazard
 * reporting, address and customer search, a truck parking list, and update download and install.
 * Each suspend function runs blocking loads on Dispatchers.IO through withContext and resumes on
 * the caller's dispatcher before it touches views, voice output or dialogs. The class keeps no
 * fields; all shared state lives in the MainActivity or the service passed in. Several routines
 * rethrow CancellationException from their catch blocks, so cancelling the calling coroutine is
 * not turned into an error message.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import de.garlavia.app.MainActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchCoroutine {
    /**
     * Loads stations around the search area, prices them, picks one according to mode, then speaks
     * it and either adds it as a stop or opens its price dialog.
     */
    suspend fun announceNearestFuel(
        searchArea: Any?,
        activity: MainActivity,
        query: String,
        mode: FuelSearchMode
    ) {
    try {
    // Pair of search centre and radius
    val area = searchArea as Pair<*, *>
    val result = withContext(Dispatchers.IO) {
    searchStations(area.first as GeoPoint, (area.second as Number).toInt(), query, false, activity)
    }
    // The priced list feeds both the map layers and the selection below.
    val infos = withContext(Dispatchers.Default) {
    ApplyPricesBlock(result, activity, query).run()
    }
    // Stations and layers are updated before selection, so the map shows results even when nothing
    // is selectable.
    activity.fuelStations = result.stations
    activity.updateLayers(infos)
    // Inactive stations stay on the map but are never announced.
    val candidates = infos.filter { !it.inactive }
    var best: FuelStationInfo? = null
    // Picks the lowest price, with distance as the tie-breaker. For example, two stations at
    // 1.799, 2 km and 5 km away, give the 2 km one. If no candidate has a price, the nearest is
    // used.
    if (mode == FuelSearchMode.CHEAPEST) {
    best = candidates.filter { it.price != null }
    .minWithOrNull(compareBy({ it.price!! }, { it.distance }))
    ?: candidates.minByOrNull { it.distance }
    } else if (activity.isMoving) {
    // Can yield null when no station lies on the route. The next line then falls back.
    best = candidates.filter { it.onRoute }.minByOrNull { it.distance }
    }
    // Null remains only when the candidate list is empty.
    best = best ?: candidates.minByOrNull { it.distance }
    if (best == null) {
    activity.voice.speak(Strings.translate("Keine Tankstelle in der Nähe gefunden."), null)
    return
    }
    val name = best.station.name
    val dist = best.distance
    val p = best.price
    // The price uses three decimals in the current language's locale, so 1.799 becomes "1,799"
    // under a German locale.
    val priceSpoken = if (p != null) Strings.translate("{0} {1} Euro", FuelStations.fuelTypeLabel(query),
    String.format(LanguageManager.findCurrentLanguage().locale, "%.3f", p)
    ) else Strings.translate("kein Preis verfügbar")
    // Stations on the route use the spoken distance form. Others use formatDistance.
    val distSpoken = if (best.onRoute) Strings.translate("auf der Route in {0}", activity.formatDistanceSpoken(dist)) else Strings.translate("{0} entfernt", activity.formatDistance(dist))
    val text = "$name, $priceSpoken, $distSpoken."
    // The "Zwischenstopp:" prefix is added only while a route is active, matching the flag passed
    // to onFuelStationChosen.
    if (mode == FuelSearchMode.AS_STOP) {
    activity.onFuelStationChosen(best.station, activity.activeRoute != null)
    activity.voice.speak((if (activity.activeRoute != null) Strings.translate("Zwischenstopp:") + " " else "") + text, null)
    } else {
    activity.voice.speak(text, null)
    activity.showFuelPriceDialog(best)
    }
    } catch (e: Exception) {
    // Rethrown so cancellation propagates instead of being announced as a loading failure.
    if (e is CancellationException) throw e
    activity.voice.speak(Strings.translate("Tankstellen konnten nicht geladen werden"), null)
    }
    }

    /**
     * Saves the report locally first, then sends it to the server. Every return path yields an
     * Omit.
     */
    suspend fun reportCamera(
        type: String,
        location: GeoPoint,
        speed: Int?,
        road: String,
        bearing: Int,
        service: CameraService
    ): Any {
    val now = System.currentTimeMillis()
    val local = Report(
    id = "local-${UUID.randomUUID()}",
    type = type,
    pos = location,
    speed = speed,
    timestamp = now,
    road = road.trim(),
    official = false,
    bearing = bearing
    )
    // Drop local reports older than the lifetime of their type
    val localReports = service.loadLocalReports()
    .filter { now - it.timestamp < AlertTypes.durationFor(it.type) }
    // The new report is stored before any network call, so it is kept even if sending fails.
    // Expired reports are pruned in the same write.
    service.saveLocalReports(localReports + local)
    // Without a server config, the second Omit flag is false. All other paths pass true.
    val settings = service.getServerConfig() ?: return Omit(local, false, false, false, false, "")
    val shared = service.blitzerUrl()
    val result = try {
    // Only "blitzer" reports with a non-custom config and a non-blank shared URL go through
    // confirmReport. Every other case uses sendReport.
    if (type == "blitzer" && !settings.custom && !shared.isBlank()) {
    service.confirmReport(shared, location, speed, road.trim(), bearing)
    } else {
    service.sendReport(settings, type, location, speed, road.trim(), bearing)
    }
    } catch (e: ConfigException) {
    return finishReport(service, localReports, local, ReportResult(false, false, false, e.message ?: ""))
    } catch (_: Exception) {
    // Only a ConfigException passes its own message on. Any other failure gets the generic server
    // message.
    return finishReport(service, localReports, local, ReportResult(false, false, false, Strings.translate("Melde-Server nicht erreichbar – bitte Internetverbindung prüfen.")))
    }
    var reportItem = local
    // An official result re-saves the pruned list with the flagged copy, replacing the unflagged
    // entry written earlier.
    if (result.official) {
    reportItem = local.copy(official = true)
    service.saveLocalReports(localReports + reportItem)
    }
    return Omit(reportItem, true, result.ok, result.confirmed, result.official, result.error)
    }

    /**
     * Both callers pass official = false, so no re-save happens here. The Omit carries the failure
     * message.
     */
    private fun finishReport(
        service: CameraService,
        localReports: List<Report>,
        local: Report,
        result: ReportResult
    ): Omit {
    var reportItem = local
    if (result.official) {
    reportItem = local.copy(official = true)
    service.saveLocalReports(localReports + reportItem)
    }
    return Omit(reportItem, true, result.ok, result.confirmed, result.official, result.error)
    }

    suspend fun searchAddress(
        query: String,
        activity: MainActivity,
        list: ArrayList<ResultItem>,
        remoteSearch: Deferred<List<ResultItem>>
    ) {
    var photonOk: List<ResultItem> = list
    var photonError: Exception? = null
    try {
    val geocoder = activity.services.geocoder
    val here = activity.currentPosition
    // Asks the geocoder for up to 8 results, passing the current position.
    val places = withContext(Dispatchers.IO) { geocoder.search(query, 8, here) }
    val photonItems = places.map { place: Customer ->
    val parts = place.label.split(", ", limit = 2)
    ResultItem("📍 " + parts[0], if (1 < parts.size) parts[1] else "", place, null, null, 24)
    }
    photonOk = list + photonItems
    if (photonOk.isNotEmpty()) activity.showSearchResults(photonOk)
    } catch (e: Exception) {
    photonError = e
    }
    if (photonError != null) {
    activity.showSearchResults(list)
    // Queries that match a loading term get no error toast.
    if (!PlaceParser.matchesLoadingTerm(query)) {
    activity.showToast(photonError.message ?: Strings.translate("Suche fehlgeschlagen"))
    }
    }
    // The remote search is awaited whatever the geocoder did. An exception from it propagates to
    // the caller.
    val remoteItems = remoteSearch.await()
    if (remoteItems.isNotEmpty()) {
    // Remote hits are listed before the geocoder items.
    val allItems = remoteItems + photonOk
    activity.showSearchResults(allItems)
    // A single remote hit becomes the destination directly when there are no other items, or when
    // the query matches a loading term.
    if (remoteItems.size == 1 && (photonOk.isEmpty() || PlaceParser.matchesLoadingTerm(query))) {
    activity.hideResults()
    val place = remoteItems[0].place
    if (place != null) {
    activity.setDestination(CurrentOrder(place))
    }
    }
    } else if (photonOk.isEmpty()) {
    activity.showToast(Strings.translate("Nichts gefunden – versuch das Adressformular 🏠"))
    }
    }

    suspend fun searchTruckParking(
        routePoints: List<GeoPoint>,
        position: GeoPoint,
        activity: MainActivity,
        route: RoutePath?,
        progress: RouteProgress?
    ) {
    val candidates: List<ParkingSpot>
    val near = ArrayList<ParkingSpot>()
    val places = try {
    withContext(Dispatchers.IO) {
    ParkingSearch.load(routePoints, position)
    }
    } catch (e: Exception) {
    if (e is CancellationException) throw e
    activity.showToast(Strings.translate("Parkplatzsuche fehlgeschlagen: {0}", e.message ?: ""))
    return
    }
    val drive = DriveTimeManager.currentState(activity)
    val usable = drive.enabled
    // Route-relative distances need points, a route and progress. Otherwise straight-line
    // distances are used.
    if (routePoints.isNotEmpty() && route != null && progress != null) {
    // Keep spots ahead on the route and close to it
    for (place in places) {
    val projection = route.project(place.position)
    val distance = projection.distance - progress.along
    // Drops spots more than 300 m behind or more than 2500 m off the route. With along = 10000 and
    // a projected distance of 9800, the value is -200, so the spot is kept with distanceAhead 0.
    if (distance < -300 || projection.offset > 2500) continue
    place.distanceAhead = if (distance < 0) 0.0 else distance
    // Scales the remaining time by the share of the remaining distance. With 5000 m ahead, 50000 m
    // remaining and 3600 s remaining, the result is 360 s. A remaining distance of 0 gives null.
    place.etaSeconds = if (progress.remaining > 0) place.distanceAhead / progress.remaining * progress.remainingTime else null
    near.add(place)
    }
    candidates = near.sortedBy { it.distanceAhead }
    } else {
    for (place in places) {
    place.distanceAhead = GeoUtils.distance(position, place.position)
    }
    candidates = places.sortedBy { it.distanceAhead }
    }
    if (candidates.isEmpty()) {
    activity.showToast(Strings.translate("Keine LKW-Parkplätze gefunden"))
    return
    }
    // The dialog shows at most the 25 nearest spots.
    val page = candidates.take(25)
    val nowTime = System.currentTimeMillis()
    val entries = ArrayList<String>(page.size)
    for (place in page) {
    val distance = place.distanceAhead
    val name = place.name
    // Distances under 1000 m are rounded to 100 m, so 649 becomes "600 m". Larger ones go to whole
    // km, so 1500 becomes "2 km". A distance of 960 shows as "1000 m".
    val distanceLabel = if (distance < 1000) ((distance / 100).roundToInt() * 100).toString() + " m" else ((distance / 1000).roundToInt()).toString() + " km"
    val etaSeconds = place.etaSeconds
    val eta = etaSeconds?.let { seconds -> SimpleDateFormat("HH:mm", Locale.GERMANY).format(Date(nowTime + (seconds * 1000).toLong())) }
    // True when the ETA falls within the remaining drive time in milliseconds and drive tracking
    // is enabled. Null without an ETA, which selects the plain parking icon.
    val beforeBreak = etaSeconds?.let { seconds -> usable && seconds * 1000 <= drive.remainingDrive() }
    val parts = ArrayList(listOfNotNull(
    place.hgvSpaces?.let { Strings.translate("{0} LKW-Plätze", it.toInt()) },
    if (place.hasToilets) "WC" else null,
    if (place.hasShower) Strings.translate("Dusche") else null,
    if (place.hasFood) Strings.translate("Essen") else null
    ))
    val icon = when (beforeBreak) { true -> "✅ "; false -> "⚠ "; null -> "🅿 " }
    // A blank name shows the kind label as the title, with no parentheses. Facilities follow the
    // ETA on the same line, or start their own indented line when there is no ETA.
    entries.add(icon + distanceLabel + " · " + (if (name.isBlank()) place.kindLabel else name) + (if (name.isBlank()) "" else " (" + place.kindLabel + ")") + (if (eta != null) "\n     " + Strings.translate("an ca. {0} Uhr", eta) else "") + if (parts.isEmpty()) "" else (if (eta != null) " · " else "\n     ") + parts.joinToString(" · "))
    }
    val context = activity.createThemedContext()
    // The legend is shown only when the first entry has an ETA and drive tracking is enabled.
    AlertDialog.Builder(context)
    .setTitle("🅿 " + Strings.translate("LKW-Parkplätze") + (if (page.first().etaSeconds != null && usable) " – " + Strings.translate("✅ = vor Ende der Lenkzeit") else ""))
    .setItems(entries.toTypedArray()) { _, which -> activity.openParkingSpot(page[which]) }
    .setNegativeButton(Strings.translate("Schließen"), null)
    .show()
    }

    suspend fun searchCustomers(
        query: String,
        activity: MainActivity,
        fallbackText: String
    ) {
    // Keeps at most 5 local customer matches.
    val localItems = (activity.customers.searchCustomers(query) as List<FavoriteCustomer>).take(5)
    val photonSuggestions: List<ResultItem> = try {
    (activity.searchSuggestions(query) as List<Pair<Customer, String>>).map { ResultItem("📍 " + it.first.label, it.second, it.first, null, null, 24) }
    } catch (_: Exception) {
    // Any exception, cancellation included, yields an empty suggestion list.
    emptyList()
    }
    val places: List<Customer> = try {
    val geocoder = activity.services.geocoder
    val here = activity.currentPosition
    withContext(Dispatchers.IO) { geocoder.search(query, 8, here) }
    } catch (e: Exception) {
    if (e is CancellationException) throw e
    emptyList()
    }
    // A case-insensitive exact name match wins regardless of other results.
    var customer = localItems.firstOrNull { it.name.equals(query, ignoreCase = true) }
    if (customer == null) {
    // A single customer hit only counts when nothing else was found
    customer = if (localItems.size == 1) localItems[0] else null
    if (customer == null || photonSuggestions.isNotEmpty() || places.isNotEmpty()) {
    customer = null
    }
    }
    // Auto-selects a place only without a customer. This happens for exactly one suggestion, for
    // exactly one geocoder hit with nothing else, or when the first geocoder label before its
    // comma equals the query.
    val place: Customer? = if (customer == null) {
    if (photonSuggestions.size == 1) {
    photonSuggestions[0].place
    } else if (localItems.isEmpty() && photonSuggestions.isEmpty() && places.size == 1) {
    places[0]
    } else if (localItems.isEmpty() && photonSuggestions.isEmpty() && places.isNotEmpty()
    && places[0].label.substringBefore(",").trim().equals(query, ignoreCase = true)) {
    places[0]
    } else {
    null
    }
    } else {
    null
    }
    val total = localItems.size + photonSuggestions.size + places.size
    activity.removeOverlayView()
    if (customer != null) {
    val name = customer.name
    val position = customer.position()
    // A customer with a position starts navigation at once. Otherwise the route target is shown,
    // and the name is remembered only while not moving.
    if (position != null) {
    activity.startNavigation(CurrentOrder(Customer(position, name), customer.note, customer.id), name)
    } else {
    if (!activity.isMoving) {
    activity.lastCustomerName = name
    }
    activity.showRouteTarget(customer)
    }
    } else if (place != null) {
    activity.startNavigation(CurrentOrder(place), place.label.substringBefore(","))
    } else if (total == 0) {
    activity.handleNoMatches(fallbackText)
    } else {
    // Choices are ordered suggestions, then local customers, then geocoder hits. Suggestions
    // without a place are skipped, so the spoken count can be below total.
    val choices = ArrayList<Pair<String, () -> Unit>>()
    for (item in photonSuggestions) {
    val suggestion = item.place
    if (suggestion != null) {
    choices.add(Pair(item.title, { activity.setDestination(CurrentOrder(suggestion)) }))
    }
    }
    for (match in localItems) {
    choices.add(Pair("⭐ " + match.name + " · " + match.formatAddress(), { activity.showRouteTarget(match) }))
    }
    for (found in places) {
    choices.add(Pair("📍 " + found.label, { activity.setDestination(CurrentOrder(found)) }))
    }
    activity.voice.speak(Strings.translate("Ich habe {0} Treffer", choices.size), null)
    AlertDialog.Builder(activity)
    .setTitle("🔍 " + query)
    .setItems(choices.map { it.first }.toTypedArray()) { _, which -> choices[which].second() }
    .setNegativeButton(Strings.translate("Abbrechen"), null)
    .show()
    }
    }

    suspend fun downloadAndInstall(
        context: Context,
        update: UpdateInfo,
        dialog: Dialog,
        bar: ProgressBar,
        label: TextView
    ) {
    val file: File = try {
    val onProgress: (Int) -> Unit = { percent -> BackgroundWork.showProgress(context, bar, label, update, percent) }
    withContext(Dispatchers.IO) {
    BackgroundWork.downloadUpdate(context, update, onProgress)
    }
    } catch (e: Exception) {
    if (e is CancellationException) throw e
    dialog.dismiss()
    Toast.makeText(context, Strings.translate("Download fehlgeschlagen: {0}", e.message), Toast.LENGTH_LONG).show()
    return
    }
    dialog.dismiss()
    // The authority must match a FileProvider declared for this package, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
    val install = Intent(Intent.ACTION_VIEW).apply {
    setDataAndType(uri, "application/vnd.android.package-archive")
    // NEW_TASK is needed because context may not be an Activity. The read grant lets the installer
    // open the content URI.
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // A failure to start the installer is reported as a toast and not rethrown.
    try {
    context.startActivity(install)
    } catch (e: Exception) {
    Toast.makeText(context, Strings.translate("Installation konnte nicht gestartet werden: {0}", e.message), Toast.LENGTH_LONG).show()
    }
    }
}
