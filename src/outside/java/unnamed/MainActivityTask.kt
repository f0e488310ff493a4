package unnamed

import android.content.SharedPreferences
import android.view.View
import de.garlavia.app.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * Waits 6 s, then tears down the voice session only if a command is still active; if it was
 * cleared meanwhile, nothing changes.
 */
suspend fun MainActivity.stopActiveCommand() {
    DelayProvider.delay(6_000)
    if (activeCommand != null) {
        voiceControl.stopListening()
        voice.listening = false
        resetVoiceSession()
        activeCommand = null
        voiceMode = VoiceMode.COMMAND
        voiceOverlay.visibility = View.GONE
        refreshVoiceButton()
    }
}

suspend fun MainActivity.loadOrders() {
    val pending = backStack
    try {
        val orders = dispatch.loadInBackground()
        val open = orders.filter { it.isOpen }
        val openCount = open.size
        lastRestrictionIndex = openCount
        ordersBtn.text = "\uD83D\uDCE6 " + if (openCount > 0) Strings.format("Auftr\u00e4ge ({0})", openCount) else Strings.format("Auftr\u00e4ge")
        val known = (dispatch.prefs as SharedPreferences).getStringSet("known", emptySet()) ?: emptySet()
        // Only open orders with status "neu" whose id is not in the "known" set count as new. The
        // set is extended before announcing, so each order is announced once.
        val newOrders = open.filter { it.status == "neu" && !known.contains(it.id) }
        if (newOrders.isNotEmpty()) {
            dispatch.setKnownDevices(known + newOrders.map { it.id })
            val first = newOrders.first()
            // A single new order is named by type and customer, falling back to city and then a
            // generic label. Several are announced only by count.
            voice.speakQuietly(if (newOrders.size == 1) {
                Strings.format("Neuer Auftrag: {0} bei {1}", first.getTypeLabel(),
                    first.customer.ifBlank { first.city.ifBlank { Strings.format("Kunde") } })
            } else Strings.format("{0} neue Auftr\u00e4ge", newOrders.size))
            for (order in newOrders) OrderNotifications.showOrderNotification(this, order)
            // New orders queue onto backStack. In follow mode they stay queued; otherwise the
            // first one is shown as a dialog.
            pending.addAll(newOrders)
            if (!followMode) pending.removeFirstOrNull()?.let { showOrderDialog(it) }
        }
    } catch (e: Exception) {}
}

suspend fun MainActivity.refreshHistory() {
    DelayProvider.delay(1_500)
    val googleMap = map ?: return
    // Below zoom 13, restrictions are cleared rather than loaded.
    if (googleMap.cameraPosition.zoom < 13.0) {
        if (history2.isNotEmpty()) { history2 = emptyList(); renderRestrictions() }
        return
    }
    val b = googleMap.projection.visibleRegion.latLngBounds
    val sw = OverpassRestrictions.toCell(GeoPoint(b.latitudeSouth, b.longitudeWest))
    val ne = OverpassRestrictions.toCell(GeoPoint(b.latitudeNorth, b.longitudeEast))
    // Only load when at most 12 cells are visible
    val items = if ((ne.y - sw.y + 1) * (ne.x - sw.x + 1) in 1..12) {
        val result = mutableListOf<TileCoord>()
        for (y in sw.y..ne.y) for (x in sw.x..ne.x) result.add(TileCoord(x, y))
        result
    } else run { return }
    history2 = try {
        withContext(ScopeHolder.io) { OverpassRestrictions.loadRestrictions(this@refreshHistory, items) }
    } catch (e: Exception) { if (e is CancellationException) throw e; return }
    renderRestrictions()
}

suspend fun MainActivity.refreshAddress() { DelayProvider.delay(12_000); updateAddress() }

suspend fun MainActivity.announceNextOrder() {
    val orders = try { dispatch.loadInBackground() }
    catch (e: Exception) {
        voice.speak(Strings.format("Keine Verbindung zur Spedition"), null); return
    }
    // Skips the order the active route already leads to.
    val loaded = orders.filter { it.isOpen && it.id != activeRoute?.orderId }
    val first = loaded.firstOrNull()
    if (first == null) { voice.speak(Strings.format("Keine offenen Auftr\u00e4ge."), null); return }
    val target = first.customer.ifBlank { first.city.ifBlank { first.formatAddress() } }
    speakInstruction(
        DialogUtils.join(
        Strings.format("N\u00e4chster Auftrag: {0} bei {1}.", first.getTypeLabel(), target), " ",
        Strings.format("Soll ich dorthin navigieren? Sag ja oder nein.")),
        VoiceResultHandler(this, 2, first))
}
