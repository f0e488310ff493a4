package unnamed

import de.garlavia.app.OrdersActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lädt die Aufträge der verbundenen Firma und zeigt sie sortiert an. */
suspend fun OrdersActivity.loadOrders() {
    if (!dispatch.isNaviActive) {
        try { dispatch.syncOrders() } catch (_: Exception) { /* Fehler beim Abgleich ignorieren */ }
        refreshDriverButtons()
    }
    // Checked again because the sync above may have connected a company.
    if (!dispatch.isNaviActive) {
        subtitle = tr("keine Firma verbunden")
        empty.text = tr("Noch keine Firma verbunden.\n\nEigene Firma: unter \u201eEinstellungen\u201c den QR-Code scannen.\nAndere Firmen (z. B. als Subunternehmer): deine Navi-ID weitergeben \u2013 Knopf \u201e\ud83c\udd94 Navi-ID\u201c oben.")
        showOrders(emptyList())
        return
    }
    try {
        val orders = dispatch.loadInBackground()
        val known = dispatch.secondary.getStringSet("known", emptySet()) ?: emptySet()
        // Known devices are the stored set plus the ids of the orders just loaded.
        dispatch.knownDevices = known + orders.map { it.id }
        refreshDriverButtons()
        // Open orders come first because false sorts before true. Then they are ordered by date,
        // time and id.
        val sortOrder = compareBy<Stop>({ !it.isOpen }, { it.date }, { it.time }, { it.id })
        showOrders(orders.sortedWith(sortOrder))
        subtitle = tr("{0} offen", orders.count { it.isOpen })
    } catch (e: Exception) {
        subtitle = tr("Fehler")
        showToast(e.message ?: tr("Keine Verbindung zur Spedition"))
    }
}

/** Gleicht im Hintergrund mit der Spedition ab und aktualisiert danach die Knöpfe. */
suspend fun OrdersActivity.refreshDriverTasks() {
    // Without a token there is nothing to fetch.
    if (!hasValue(dispatch.token())) return
    val service = dispatch
    // Exceptions from fetchTasks reach the caller, and the buttons are then not refreshed.
    withContext(Dispatchers.IO) { service.fetchTasks() }
    refreshDriverButtons()
}
