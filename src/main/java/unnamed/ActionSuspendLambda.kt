/*
 * Runs the app's background-then-UI steps as suspend functions, chosen by an integer kind in
 * ActionSuspendLambda.invoke, which casts its stored target and argument to the types each kind
 * expects. Most functions move blocking work onto Dispatchers.IO with withContext, often through a
 * ContinuationTask picked by its own number. They then act on the result back in the calling
 * context with toasts, view updates, navigation or speech. They share state through the passed
 * objects, such as ApiClient.activeLink, FeedbackActivity.submitting and MainActivity.actionRow,
 * and several turn a caught Exception into a toast or a fallback value.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import de.garlavia.app.FeedbackActivity
import de.garlavia.app.LicenseActivity
import de.garlavia.app.MainActivity
import de.garlavia.app.OrdersActivity
import de.garlavia.app.PodActivity
import de.garlavia.app.TrackingService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The suspend bodies of this file as one block to launch, picked by kind: 2 end a company link,
 * 3 load a feedback screenshot, 4 send feedback, 6 a LicenseTask of the licence screen, 7 search
 * suggestions, 8 look up a customer's address, 9 import customers, 10 camera block, 11 action row
 * timeout, 12 announce the street, 13 order selected, 14 POD photo, 15 navi order status.
 */
class ActionSuspendLambda(private val target: Any?, private val arg: Any?, completion: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    /** The licence screen's form (LicenseActivity.runBusyTask). */
    constructor(task: LicenseTask, activity: LicenseActivity) : this(activity, task, null, 6)

    /**
     * The casts are unchecked, so a kind paired with objects of other types throws
     * ClassCastException here, and a kind not listed does nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> clearLinkAndSync(target as ApiClient, arg as CompanyItem)
            3 -> loadScreenshot(target as FeedbackActivity, arg as Uri)
            4 -> sendFeedback(target as FeedbackActivity, arg as JSONObject)
            6 -> runLicenseTask(target as LicenseActivity, arg as LicenseTask)
            7 -> searchSuggestionsOrEmpty(target as MainActivity, arg as String)
            8 -> lookupCustomerAddress(target as MainActivity, arg as FavoriteCustomer)
            9 -> importCustomers(target as MainActivity, arg as Uri)
            10 -> checkCameraBlock(target as MainActivity, arg as Detour)
            11 -> removeActionRowAfterDelay(target as MainActivity, arg as LinearLayout)
            12 -> announceCurrentStreet(target as MainActivity, arg as GeoPoint)
            13 -> onOrderSelected(target as OrdersActivity, arg as Order)
            14 -> addPhotoThumbnail(target as PodActivity, arg as () -> Pair<Bitmap, ByteArray>?)
            15 -> runNaviOrderWorker(target as ApiClient, arg as String)
        }
    }
}

/**
 * Ends the link on the server, then clears the local link only when it is this one. Example:
 * activeLink 42 and invite id 42 sets activeLink to 0 and the company to empty, while invite id 7
 * leaves 42. An exception from the request propagates and skips the reset and the refresh.
 */
internal suspend fun clearLinkAndSync(dispatch: ApiClient, invite: CompanyItem) {
    val id = invite.id
    dispatch.requestServer("POST", "navi_link_end", JSONObject().put("id", id).toString(), true)
    if (dispatch.activeLink == id) {
        dispatch.activeLink = 0L
        dispatch.setActiveLinkCompany("")
    }
    dispatch.refresh()
}

internal suspend fun loadScreenshot(activity: FeedbackActivity, uri: Uri) {
    // A null result from the IO read keeps any earlier screenshot and only shows the toast.
    val bytes = withContext(Dispatchers.IO) { ContinuationTask(3, activity, uri).run() as ByteArray? }
    if (bytes == null) {
        Toast.makeText(activity, Strings.format("Das Bild konnte nicht geladen werden."), Toast.LENGTH_LONG).show()
    } else {
        activity.screenshotBytes = bytes
        activity.updateScreenshotPreview()
    }
}

internal suspend fun sendFeedback(activity: FeedbackActivity, json: JSONObject) {
    // A non-null result is the error message to show.
    val error = withContext(Dispatchers.IO) { ContinuationTask(4, activity, json).run() as String? }
    // The busy state and button are reset on both outcomes, so after an error the user can send
    // again; on success the screen closes.
    activity.submitting = false
    activity.sendButton.setAlpha(1f)
    activity.sendButton.setText(Strings.format("Absenden"))
    if (error == null) {
        Toast.makeText(activity, Strings.format("Danke! Deine Nachricht ist angekommen."), Toast.LENGTH_LONG).show()
        activity.finish()
    } else {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }
}

/**
 * Any exception from the search yields an empty list, so a failing lookup shows no suggestions
 * instead of ending the caller.
 */
internal suspend fun searchSuggestionsOrEmpty(activity: MainActivity, s: String): List<Any?> = try {
    activity.searchSuggestions(s)
} catch (e: Exception) {
    emptyList()
}

/**
 * Geocodes the formatted address; on a hit it saves a copy of the customer with the found lat and
 * lon, then navigates there. A miss shows a toast and sets the route info text, and any exception
 * shows its message or a fallback.
 */
internal suspend fun lookupCustomerAddress(activity: MainActivity, customer: FavoriteCustomer) {
    try {
        val ph = activity.services
        val address = customer.formatAddress()
        val geocoder = ph.geocoder
        val found = geocoder.search(address)
        if (found == null) {
            activity.showToast(
                Strings.format("Adresse von {0} nicht gefunden \u2013 bitte Kunde bearbeiten", customer.name)
            )
            activity.routeInfo.setText(Strings.format("Adresse nicht gefunden"))
        } else {
            // Takes the coordinate from the first part of the search result pair.
            val position = found.first.coord
            activity.customers.saveCustomer(
                customer.copy(
                    lat = position.lat,
                    lon = position.lon
                )
            )
            activity.navigateTo(Destination(Customer(position, customer.name), customer.note, customer.id))
        }
    } catch (e: Exception) {
        activity.showToast(e.message ?: Strings.format("Adresssuche fehlgeschlagen"))
    }
}

/**
 * Reads the file on IO and parses it, then appends the parsed customers after the stored ones,
 * with no duplicate check here.
 */
internal suspend fun importCustomers(activity: MainActivity, uri: Uri) {
    try {
        val text = withContext(Dispatchers.IO) { ContinuationTask(7, activity, uri).run() as String }
        val list = CustomerBook.parseCustomers(text) as List<FavoriteCustomer>
        // An empty parse returns before anything is written, so the stored list stays unchanged.
        if (list.isEmpty()) {
            activity.showToast(Strings.format("Keine Kunden in der Datei gefunden"))
            return
        }
        val customers = activity.customers
        customers.saveList(ArrayList(customers.loadCustomers() as List<FavoriteCustomer> + list))
        activity.showToast(Strings.format("{0} Kunden importiert", list.size))
    } catch (e: Exception) {
        activity.showToast(Strings.format("Import fehlgeschlagen: {0}", e.message))
    }
}

/**
 * Sends the detour to the camera service on IO. Only a true result shows the thanks toast, and a
 * false result or an exception stays silent.
 */
internal suspend fun checkCameraBlock(activity: MainActivity, detour: Detour) {
    val confirmed = try {
        val cameraService = activity.cameraService
        withContext(Dispatchers.IO) { ContinuationTask(1, detour, cameraService).run() as Boolean }
    } catch (e: Exception) {
        false
    }
    if (confirmed) {
        activity.showToast(Strings.format("Danke \u2013 Sperrung f\u00fcr alle Fahrer erkannt"))
    }
}

internal suspend fun removeActionRowAfterDelay(activity: MainActivity, row: LinearLayout) {
    // Waits 20000 ms, then removes the overlay only if this same row is still the current one, so
    // a newer row that replaced it is left in place.
    delay(20000L)
    if (activity.actionRow === row) {
        activity.removeOverlayView()
    }
}

internal suspend fun announceCurrentStreet(activity: MainActivity, position: GeoPoint) {
    val place = try {
        val ph = activity.services
        val geocoder = ph.geocoder
        withContext(Dispatchers.IO) { ContinuationTask(10, geocoder, position).run() as Customer? }
    } catch (e: Exception) {
        null
    }
    // Fall back to the displayed street name when reverse geocoding gives nothing.
    val street = place?.label
        ?: activity.streetName.text?.toString()?.takeUnless { it.isBlank() }
    // Blank street text counts as no street, so the voice then says the position is unknown.
    if (street == null) {
        activity.voice.speak(Strings.format("Position unbekannt"), null)
    } else {
        // The pin-prefixed street shows for 6000 ms while the same street is spoken.
        val s = "\ud83d\udccd ".plus(street)
        activity.showVoiceOverlay(s, false, 6000L)
        activity.voice.speak(Strings.format("Sie sind hier: {0}", street), null)
    }
}

/**
 * Refreshes the company links on IO. If one is active for the order's company, it runs
 * ContinuationTask 2 with it and updates tracking. Failures only show a toast, and the order is
 * returned in both cases.
 */
internal suspend fun onOrderSelected(activity: OrdersActivity, order: Order) {
    try {
        val links = withContext(Dispatchers.IO) { activity.dispatch.refresh() } as List<CompanyItem>
        // Example: links (active, A) and (pending, B) with order company B give no match, so
        // nothing is sent.
        val active = links.firstOrNull { it.status == "active" && it.company == order.company }
        if (active != null) {
            val dispatch = activity.dispatch
            withContext(Dispatchers.IO) { ContinuationTask(2, dispatch, active).run() }
            TrackingService.update(activity, true)
        }
    } catch (e: Exception) {
        activity.showToast(e.message ?: Strings.format("Keine Verbindung"))
    }
    activity.returnOrderResult(order)
}

internal suspend fun addPhotoThumbnail(activity: PodActivity, callback: () -> Pair<Bitmap, ByteArray>?) {
    // The callback runs on IO, and the temporary photoFile is deleted whether decoding succeeded
    // or not.
    val photo = withContext(Dispatchers.IO) { callback() }
    activity.photoFile?.delete()
    if (photo == null) {
        activity.showToast(Strings.format("Bild konnte nicht gelesen werden"))
    } else {
        // The bytes go into photos, and the bitmap becomes a 96 by 96 dp thumbnail with an 8 dp
        // end margin, clickable through ClickHandler kind 7.
        activity.photos.add(photo.second)
        val imageView = ImageView(activity)
        imageView.setImageBitmap(photo.first)
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        imageView.setOnClickListener(ClickHandler(activity, 7, imageView))
        activity.thumbRow.addView(
            imageView,
            LinearLayout.LayoutParams(
                activity.dp(96),
                activity.dp(96)
            ).apply {
                setMarginEnd(activity.dp(8))
            }
        )
    }
}

/**
 * Runs syncTracking on IO and always returns normally, so the caller gets no sign of failure.
 */
internal suspend fun runNaviOrderWorker(dispatch: ApiClient, s: String) {
    try {
        withContext(Dispatchers.IO) { syncTracking(dispatch, s) }
    } catch (ignored: Exception) {
        // Failures are swallowed.
    }
}
