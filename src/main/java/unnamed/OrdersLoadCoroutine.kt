package unnamed

import de.garlavia.app.OrdersActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Runs one body of the orders screen: kind 0 loadAndShowOrders, any other kind refreshDriverTasks,
 * whose failed connect ends here (the buttons stay as they are; the orders load shows the reason).
 */
class OrdersLoadCoroutine(private val activity: OrdersActivity, completion: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) activity.loadAndShowOrders() else try {
            activity.refreshDriverTasks()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
        }
    }
}

/** Lädt die Aufträge der verbundenen Firma und zeigt sie sortiert an. */
suspend fun OrdersActivity.loadAndShowOrders() {
    if (!dispatch.isNaviActive) {
        try { dispatch.refresh() } catch (_: Exception) { /* Fehler beim Abgleich ignorieren */ }
        refreshDriverButtons()
    }
    // Checked again because the sync above may have connected a company.
    if (!dispatch.isNaviActive) {
        setSubtitle(Strings.tr("keine Firma verbunden"))
        empty.text = Strings.tr("Noch keine Firma verbunden.\n\nEigene Firma: unter \u201eEinstellungen\u201c den QR-Code scannen.\nAndere Firmen (z. B. als Subunternehmer): deine Navi-ID weitergeben \u2013 Knopf \u201e\ud83c\udd94 Navi-ID\u201c oben.")
        OrdersActivity.showOrders(this, emptyList<Order>())
        return
    }
    try {
        // The order loader of the dispatch client (own and navi orders), in the background.
        @Suppress("UNCHECKED_CAST")
        val orders = withContext(Dispatchers.IO) { ServiceCoroutine(dispatch, null).run(this) } as List<Order>
        val known = dispatch.secondary.getStringSet("known", emptySet()) ?: emptySet()
        // Known devices are the stored set plus the ids of the orders just loaded.
        dispatch.setKnownDevices(known + orders.map { it.id })
        refreshDriverButtons()
        // Open orders come first because false sorts before true. Then they are ordered by date
        // (created), time (window start) and id.
        val sortOrder = compareBy<Order>({ !it.isOpen }, { it.createdAt }, { it.timeFrom }, { it.id })
        OrdersActivity.showOrders(this, orders.sortedWith(sortOrder))
        setSubtitle(Strings.tr("{0} offen", orders.count { it.isOpen }))
    } catch (e: Exception) {
        setSubtitle(Strings.tr("Fehler"))
        showToast(e.message ?: Strings.tr("Keine Verbindung zur Spedition"))
    }
}

/** Gleicht im Hintergrund mit der Spedition ab und aktualisiert danach die Knöpfe. */
suspend fun OrdersActivity.refreshDriverTasks() {
    // Without a token there is nothing to fetch.
    if (dispatch.token.isBlank()) return
    val service = dispatch
    // The connect request stores the company's name, which the buttons show. A failed lookup or a
    // null version name is sent as "?".
    val version = try { packageManager.getPackageInfo(packageName, 0).versionName } catch (e: Exception) { null } ?: "?"
    val tracking = UiUtils.isTrackingActive(this)
    // Exceptions from the connect request reach the caller, and the buttons are then not refreshed.
    withContext(Dispatchers.IO, ConnectCompanyTask(service, version, tracking, null) as suspend CoroutineScope.() -> Any?)
    refreshDriverButtons()
}
