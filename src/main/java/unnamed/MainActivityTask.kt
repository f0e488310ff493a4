/*
 * Runs the main screen's background jobs, each a suspending extension on MainActivity, and
 * MainActivityTask picks one by an integer kind. The jobs share the activity's state. The order
 * poll and the next-order offer both load orders through ServiceCoroutine on the IO dispatcher,
 * and the poll queues new orders onto backStack. The map job replaces restrictions before
 * redrawing them. Several jobs first wait 6, 1.5 or 12 seconds, so cancelling one during its wait
 * skips its work.
 */
package unnamed

import android.view.View
import de.garlavia.app.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Six seconds after launch, ends a voice command that is still open: listening stops, the mode
 * returns to COMMAND and the action row hides. If activeCommand was cleared in the meantime,
 * nothing changes.
 */
suspend fun MainActivity.stopActiveCommand() {
    delay(6_000)
    if (activeCommand != null) {
        voiceControl.stopListening()
        voiceControl.listening = false
        resetVoiceUi()
        activeCommand = null
        voiceMode = VoiceMode.COMMAND
        actionRow?.visibility = View.GONE
        refreshVoiceButton()
    }
}

suspend fun MainActivity.loadOrders() {
    val pending = backStack
    try {
        @Suppress("UNCHECKED_CAST")
        val orders = withContext(Dispatchers.IO) { ServiceCoroutine(dispatch, null).run(this) } as List<Order>
        val open = orders.filter { it.isOpen }
        val openCount = open.size
        openOrderCount = openCount
        ordersBtn.text = "\uD83D\uDCE6 " + if (openCount > 0) Strings.format("Auftr\u00e4ge ({0})", openCount) else Strings.format("Auftr\u00e4ge")
        // Order ids that were already announced are kept in the "known" set, so each open order
        // with status "neu" is spoken and notified only once before its id is added through
        // setKnownDevices.
        val known = dispatch.secondary.getStringSet("known", emptySet()) ?: emptySet()
        val newOrders = open.filter { it.status == "neu" && !known.contains(it.id) }
        if (newOrders.isNotEmpty()) {
            dispatch.setKnownDevices(known + newOrders.map { it.id })
            val first = newOrders.first()
            // A single new order is named by its type and customer, falling back to the city and
            // then to the word Kunde. Two or more new orders are only counted.
            voice.speakQuietly(if (newOrders.size == 1) {
                Strings.format("Neuer Auftrag: {0} bei {1}", first.getTypeLabel(),
                    first.customer.ifBlank { first.city.ifBlank { Strings.format("Kunde") } })
            } else Strings.format("{0} neue Auftr\u00e4ge", newOrders.size))
            for (order in newOrders) OrderNotifications.showOrderNotification(this, order)
            // New orders queue onto backStack. While navigating they stay queued; otherwise the
            // first one is shown as a dialog.
            pending.addAll(newOrders)
            if (!navigating) pending.removeFirstOrNull()?.let { showOrderDialog(it) }
        }
        // The companies' link requests as the orders screen reads them: each pending one it has
        // not offered yet ("seenInvites") is announced; a tap opens the orders screen, which offers it.
        @Suppress("UNCHECKED_CAST")
        val links = withContext(Dispatchers.IO) { dispatch.refresh() } as List<CompanyItem>
        val seen = dispatch.secondary.getStringSet("seenInvites", emptySet()) ?: emptySet()
        for (link in links) if (link.status == "pending" && !seen.contains(link.id.toString())) OrderNotifications.showInviteNotification(this, link)
    } catch (e: Exception) {}
}

suspend fun MainActivity.refreshHistory() {
    delay(1_500)
    val googleMap = map ?: return
    // Below zoom 13 no restrictions are loaded, and any that are shown are cleared only if the
    // list is not already empty.
    if (googleMap.cameraPosition.zoom < 13.0) {
        if (restrictions.isNotEmpty()) { restrictions = emptyList(); renderRestrictions() }
        return
    }
    val b = googleMap.projection.visibleRegion.latLngBounds
    val sw = OverpassRestrictions.toCell(GeoPoint(b.latitudeSouth, b.longitudeWest))
    val ne = OverpassRestrictions.toCell(GeoPoint(b.latitudeNorth, b.longitudeEast))
    // Only load when at most 12 cells are visible
    val items = if ((ne.latIndex - sw.latIndex + 1) * (ne.lonIndex - sw.lonIndex + 1) in 1..12) {
        val result = mutableListOf<GridCell>()
        for (y in sw.latIndex..ne.latIndex) for (x in sw.lonIndex..ne.lonIndex) result.add(GridCell(x, y))
        result
    } else run { return }
    restrictions = try {
        withContext(Dispatchers.IO) { OverpassRestrictions.loadRestrictions(this@refreshHistory, items) }
    } catch (e: Exception) { if (e is CancellationException) throw e; return }
    renderRestrictions()
}

suspend fun MainActivity.refreshAddress() { delay(12_000); updateAddress() }

suspend fun MainActivity.announceNextOrder() {
    @Suppress("UNCHECKED_CAST")
    val orders = try { withContext(Dispatchers.IO) { ServiceCoroutine(dispatch, null).run(this) } as List<Order> }
    catch (e: Exception) {
        voice.speak(Strings.format("Keine Verbindung zur Spedition"), null); return
    }
    // The order already on the active route is skipped, so the offer names the first remaining
    // open order in the order the service returns them.
    val loaded = orders.filter { it.isOpen && it.id != activeRoute?.orderId }
    val first = loaded.firstOrNull()
    if (first == null) { voice.speak(Strings.format("Keine offenen Auftr\u00e4ge."), null); return }
    val target = first.customer.ifBlank { first.city.ifBlank { first.formatAddress() } }
    speakInstruction(
        listOf(
        Strings.format("N\u00e4chster Auftrag: {0} bei {1}.", first.getTypeLabel(), target),
        Strings.format("Soll ich dorthin navigieren? Sag ja oder nein.")).joinToString(" "),
        VoiceResultHandler(this, 2, first))
}

/**
 * The main screen's background tasks as one launchable block, by kind: 0 the voice question's
 * timeout, 1 the order polling, 2 the restrictions of the visible map, 3 the address, 4 the spoken
 * next-order offer.
 */
class MainActivityTask(private val activity: MainActivity, completion: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Kinds 0 to 3 each map to their own job, and every other value, not only 4, runs the
     * next-order offer.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> activity.stopActiveCommand()
            1 -> activity.loadOrders()
            2 -> activity.refreshHistory()
            3 -> activity.refreshAddress()
            else -> activity.announceNextOrder()
        }
    }
}
