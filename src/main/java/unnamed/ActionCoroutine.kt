/*
 * Holds suspend bodies that activities launch for network and background work: resolving an order
 * address, uploading the position, changing tracking shares, ending a company link, showing the
 * Navi-ID dialog, sending an order status, loading an order photo and giving routes a new shape.
 * ActionCoroutine lets a launch call choose one of five of these bodies by number, with untyped
 * arguments. Each body reads activity state first and runs the blocking part inside withContext on
 * Dispatchers.IO or Default. It then continues on the caller's dispatcher to show toasts or
 * dialogs and to refresh lists. Most bodies catch exceptions and turn them into a toast or a
 * fallback value.
 */
package unnamed

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import android.content.Intent
import de.garlavia.app.TrackingService
import de.garlavia.app.MainActivity
import de.garlavia.app.OrdersActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Runs one body of this file, chosen by [kind]: 2 setTrackingShare, 3 disconnectCompany,
 * 4 showNaviIdDialog (the Navi-ID dialog), 5 updateOrderStatus, 6 loadOrderImage. The arguments are those of the body
 * in order (the receiver first); the completion argument is not used, launch starts the body.
 */
class ActionCoroutine private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?
) : suspend (CoroutineScope) -> Unit {

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, first, second, third, fourth)

    /**
     * Used by the bodies with three arguments; fourth stays null and kind 4 never reads it.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, first, second, third, null)

    /**
     * Each cast must match the body's parameter type, or a ClassCastException ends the coroutine.
     * A kind outside 2 to 6 matches no branch and returns without doing anything.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> (first as ApiClient).setTrackingShare(second as Choice, third as AppCompatActivity, fourth as FirmsHolder)
            3 -> (first as ApiClient).disconnectCompany(second as CompanyItem, third as AppCompatActivity, fourth as FirmsHolder)
            4 -> (first as ApiClient).showNaviIdDialog(second as BaseActivity, third as FirmsHolder)
            5 -> (first as OrdersActivity).updateOrderStatus(second as Order, third as String, fourth as String?)
            6 -> (first as OrdersActivity).loadOrderImage(second as Order, third as ImageView, fourth as AlertDialog)
        }
    }
}

/**
 * Shows the order's place as the destination, tries the order image if no place is found, and
 * otherwise asks the user to check the address.
 */
internal suspend fun MainActivity.resolveOrderAddress(order: Order, title: String, status: String) {
        try {
            // The address search comes first, and only its first hit is used. If it has no hit,
            // the geocoder gets a query built from the street and "zip city", with blank parts
            // left out. For example, street "" with zip "10115" and city "Berlin" gives the query
            // "10115 Berlin".
            val text = services.searchAddress(order.street, "", order.zip, order.city, order.country)
                .firstOrNull()
                ?: services.geocoder.search(listOf(order.street, "${order.zip} ${order.city}")
                    .filter { !it.isBlank() }
                    .joinToString(", "))?.first
            // The found place becomes the destination, with the order's status and id.
            if (text != null) setDestination(CurrentOrder(Customer(text.coord, title), status, orderId = order.id))
            else if (order.hasImage) {
                showToast(Strings.translate("Auftragsbild wird gelesen …"))
                // launch returns at once, so this function ends before the image is read, and the
                // catch below does not see failures inside that coroutine.
                lifecycleScope.launch(block = ServiceCoroutine(this@resolveOrderAddress, order, status, null, 5))
            } else showAddressDialog(AddressData(order.customer, order.street, "", order.zip, order.city, order.country), orderId = order.id, request = status, title = Strings.translate("Auftragsadresse prüfen"))
        } catch (e: Exception) { showToast(e.message ?: Strings.translate("Adresssuche fehlgeschlagen")) }

}

/**
 * Sends the current position, speed, heading, ETA and order id, plus the target of a route that
 * has not yet been reached.
 */
internal suspend fun MainActivity.uploadPosition(position: GeoPoint, etaEpoch: Long?, orderId: String?) {
    try {
        // These values are read on the caller's thread before the switch to IO, and the task is
        // given the values read here.
        val dispatch = dispatch
        val speed = currentSpeed
        val heading = currentHeading
        // Null when there is no route or the route is marked arrived, so no target is sent in
        // those cases.
        val target = activeRoute?.takeIf { !it.arrived }?.target?.coord
        withContext(
            Dispatchers.IO,
            PositionUploadTask(
                dispatch,
                position,
                speed,
                heading,
                etaEpoch,
                orderId,
                target,
                null
            ) as suspend CoroutineScope.() -> Any?
        )
    } catch (e: Exception) {
        // failures are ignored here
    }
}

internal suspend fun ApiClient.setTrackingShare(shares: Choice, appContext: AppCompatActivity, onChanged: FirmsHolder) {
        try {
            // The tracking service is changed only after this IO call returns without throwing. On
            // failure the service is left alone and no refresh happens.
            withContext(Dispatchers.IO) { ContinuationTask(2, this@setTrackingShare, shares.link).run() }
            if (shares.none) appContext.stopService(Intent(appContext, TrackingService::class.java))
            else TrackingService.update(appContext, true)
            // Example: the label "A Firma B" becomes "Firma B" after the drop and trim.
            UiUtils.showToast(
                appContext,
                // the label without its two leading characters
                if (shares.none) Strings.translate("Live-Tracking an niemanden") else Strings.format("Live-Tracking jetzt an: {0}", shares.label.drop(2).trim())
            )
            // Reloads the firms list so it shows the new share.
            onChanged.refresh()
        } catch (e: Exception) {
            UiUtils.showToast(appContext, e.message ?: Strings.translate("Keine Verbindung"))
        }

}

internal suspend fun ApiClient.disconnectCompany(company: CompanyItem, ctx: AppCompatActivity, firms: FirmsHolder) {
        try {
            // The toast and the refresh run only if this call completes. Otherwise the exception's
            // message, or a fallback text, is shown.
            withContext(Dispatchers.IO) { clearLinkAndSync(this@disconnectCompany, company) }
            UiUtils.showToast(ctx, Strings.translate("Verbindung beendet"))
            firms.refresh()
        } catch (e: Exception) {
            UiUtils.showToast(ctx, e.message ?: Strings.translate("Keine Verbindung"))
        }

}

internal suspend fun ApiClient.showNaviIdDialog(ctx: BaseActivity, onChanged: FirmsHolder) {
        // The stored naviId is used first, and a sync on IO is done only when it is blank. Its
        // result is cast to String, and this cast is outside any try.
        var id = naviId
        if (id.isBlank()) {
            id = withContext(Dispatchers.IO, NaviSyncTask(this, null, 0) as suspend CoroutineScope.() -> Any?) as String
        }
        // If the ID is still blank after the sync, only a toast is shown and no dialog opens.
        if (id.isBlank()) {
            UiUtils.showToast(ctx, Strings.translate("Navi-ID gerade nicht abrufbar – bitte Internet prüfen."))
            return
        }
        // A failed load of the linked companies leaves an empty list, so the dialog still opens
        // without them.
        val invites: List<CompanyItem> = try {
            @Suppress("UNCHECKED_CAST")
            (withContext(Dispatchers.IO) { refresh() } as List<CompanyItem>)
        } catch (e: Exception) {
            emptyList()
        }
        val text = buildString {
            append(Strings.translate("Mit dieser Nummer können dir auch andere Firmen (z. B. als Subunternehmer) Aufträge schicken. Sie tragen sie auf ihrer Disponenten-Seite unter „Fremdfahrer“ ein – du musst jede Anfrage bestätigen."))
            append("\n\n")
            if (invites.isEmpty()) append(Strings.translate("Noch keine Fremdfirma verbunden."))
            else {
                append(Strings.translate("Verbundene Firmen:")).append('\n')
                // The pending check comes before current, so a pending company that is also
                // current shows the hourglass and the open request text. A company that is neither
                // gets the link mark and no suffix.
                invites.forEach { invite -> append(if (invite.status == "pending") "⏳ " else if (invite.current) "🟢 " else "🔗 ").append(invite.company).append(if (invite.status == "pending") " – " + Strings.translate("Anfrage offen") else if (invite.current) " – " + Strings.translate("fährst du gerade") else "")
                    .append('\n') }
            }
        }
        val idView = TextView(ctx).apply {
            this.text = id
            textSize = 28f
            setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            // 16 dp is turned into pixels on the left, top and right, with no bottom padding. At
            // density 2.0 this is 32 px.
            setPadding(((16) * resources.displayMetrics.density).toInt(), ((16) * resources.displayMetrics.density).toInt(), ((16) * resources.displayMetrics.density).toInt(), 0)
        }
        val dialogBuilder = AlertDialog.Builder(ctx)
        dialogBuilder.setTitle("🆔 ${Strings.translate("Meine Navi-ID")}")
        val column = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        column.addView(idView)
        column.addView(TextView(ctx).apply {
            this.text = text
            // 20 dp is used on the sides and half of it on top. At density 3.0 this is 60 px on
            // the sides and 30 px on top.
            setPadding(((20) * resources.displayMetrics.density).toInt(), ((20) * resources.displayMetrics.density).toInt() / 2, ((20) * resources.displayMetrics.density).toInt(), 0)
        })
        dialogBuilder.setView(column)
        // Both buttons get a ShareOrCopyClickListener built from the same ID and activity, passed
        // in opposite order.
        dialogBuilder.setPositiveButton(Strings.translate("Teilen"), ShareOrCopyClickListener(id, ctx))
        dialogBuilder.setNegativeButton(Strings.translate("Kopieren"), ShareOrCopyClickListener(ctx, id))
        // The company button is added only when there are companies to list.
        if (invites.isNotEmpty()) dialogBuilder.setNeutralButton(Strings.translate("Firmen …"), MainActivityClickListener2(ctx, invites, onChanged, 6))
        dialogBuilder.show()

}

internal suspend fun OrdersActivity.updateOrderStatus(order: Order, status: String, comment: String?) {
        try {
            withContext(Dispatchers.IO, OrderStatusTask(dispatch, order.id, status, comment, null, null) as suspend CoroutineScope.() -> Any?)
            // A finished order stops being the active order only if it was the active one.
            if (status == "erledigt" && dispatch.active == order.id) dispatch.active = null
            showToast(Strings.format("Status: {0}", statusLabels[status]))
            // Reloads the list so it shows the new status.
            loadOrders()
        } catch (e: Exception) {
            showToast(e.message ?: Strings.translate("Status konnte nicht gesendet werden"))
        }

}

/**
 * The bytes are fetched on IO and decoded on Default, so neither step runs on the main thread.
 */
internal suspend fun OrdersActivity.loadOrderImage(order: Order, fullPhoto: ImageView, viewerDialog: AlertDialog) {
        try {
            val bytes = withContext(Dispatchers.IO) { fetchOrderImage(dispatch, order.id) }
            val bitmap = withContext(Dispatchers.Default, ByteArrayDecodeJob(bytes, null, 0) as suspend CoroutineScope.() -> android.graphics.Bitmap?)
            // A failed decode shows a toast but leaves the viewer open. A thrown exception also
            // closes the viewer.
            if (bitmap != null) fullPhoto.setImageBitmap(bitmap)
            else showToast(Strings.translate("Bild beschädigt"))
        } catch (e: Exception) {
            showToast(e.message ?: Strings.translate("Bild nicht verfügbar"))
            viewerDialog.dismiss()
        }

}

internal suspend fun fetchRoutesForAll(scope: CoroutineScope, current: List<Route>, routing: RoutingClient, vehicle: VehicleProfile): List<Route> {
    // Starts one async per route in the given scope and waits for all of them, so the result keeps
    // the input order. An empty list gives an empty list.
    return current.map { route -> scope.async { route.withShape(routing, vehicle) } }.awaitAll()

}

internal suspend fun Route.withShape(routing: RoutingClient, vehicle: VehicleProfile): Route {
    return try {
        // Shape, point count and truck type are read before the switch to IO.
        val geometry = shape
        val pointCount = points.size
        val profile = vehicle.toTruckType()
        // The speed limits along the route's shape, one per point.
        val shape = withContext(Dispatchers.IO) { ServiceCoroutine(pointCount, geometry, profile, routing, null).run(this) as IntArray }
        // Builds a copy in which only the shape is the newly loaded IntArray. Every other field is
        // passed through from this route. Any exception, including a failed cast, returns the
        // route unchanged.
        Route.copy(this, traffic, duration, trafficDelay, baseDuration, shape, variant, avoided, 0)
    } catch (e: Exception) {
        // keep the route unchanged when the shape cannot be loaded
        this
    }

}
