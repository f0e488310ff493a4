package unnamed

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun collectSource(scope: ProducerScope<Any?>, watcher: Watcher<Any?>) {
    watcher.emitTo(scope)
}

internal suspend fun observeState(scope: ProducerScope<Any?>, source: StateSource<Any?>) {
    val listener = StateForwarder(source, scope)
    val tracker = source.tracker
    // The first registered listener starts tracking; every new listener gets the current state.
    synchronized(tracker.lock) {
        // A listener already in the set is not added again, so it gets no second initial delivery.
        if (tracker.listeners.add(listener)) {
            if (tracker.listeners.size == 1) {
                tracker.currentState = tracker.readState()
                tracker.startTracking()
            }
            listener.onStateChanged(tracker.currentState)
        }
    }
    // awaitClose suspends until the flow is cancelled or closed, and only then unregisters this
    // listener through ListenerRemoval.
    scope.awaitClose(ListenerRemoval(source, listener))
}

internal suspend fun clearLinkAndSync(dispatch: DispatchService, invite: Invite) {
    val id = invite.id
    dispatch.request("POST", "navi_link_end", JSONObject().put("id", id).toString(), true)
    // The active link is cleared only when it is the one just ended; other ended links leave it
    // untouched.
    if (dispatch.activeLinkId == id) {
        dispatch.activeLinkId = 0L
        dispatch.activeLinkName = ""
    }
    dispatch.loadLinks()
}

internal suspend fun loadScreenshot(activity: FeedbackActivity, uri: Uri) {
    val bytes = withContext(Dispatchers.IO) { activity.readImageBytes(uri) }
    // On a read failure the previously chosen screenshot is kept.
    if (bytes == null) {
        Toast.makeText(activity, Strings.format("Das Bild konnte nicht geladen werden."), Toast.LENGTH_LONG).show()
    } else {
        activity.screenshotBytes = bytes
        activity.updateScreenshotPreview()
    }
}

internal suspend fun sendFeedback(activity: FeedbackActivity, json: JSONObject) {
    // A non-null result is the error message to show.
    val error = withContext(Dispatchers.IO) { activity.postFeedback(json) }
    // The send button is restored before branching, so it is usable again on success and on error.
    activity.sending = false
    activity.sendBtn.setAlpha(1f)
    activity.sendBtn.setText(Strings.format("Absenden"))
    if (error == null) {
        Toast.makeText(activity, Strings.format("Danke! Deine Nachricht ist angekommen."), Toast.LENGTH_LONG).show()
        activity.finish()
    } else {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }
}

internal suspend fun searchSuggestionsOrEmpty(activity: MainActivity, s: String): List<Any?> = try {
    activity.searchSuggestions(s)
} catch (e: Exception) {
    emptyList()
}

internal suspend fun lookupCustomerAddress(activity: MainActivity, customer: FavoriteCustomer) {
    try {
        val ph = activity.services
        val address = customer.address()
        val geocoder = ph.tertiary as PhotonGeocoder
        val found = geocoder.search(address)
        if (found == null) {
            activity.showToast(
                Strings.format("Adresse von {0} nicht gefunden \u2013 bitte Kunde bearbeiten", customer.name)
            )
            activity.routeInfo.setText(Strings.format("Adresse nicht gefunden"))
        } else {
            val position = found.position
            // The found coordinates are saved onto the customer before navigating there.
            activity.customers.save(
                customer.withPosition(
                    position.latitude,
                    position.longitude
                )
            )
            activity.navigateTo(Destination(Customer(position, customer.name), customer.notes, customer.id))
        }
    } catch (e: Exception) {
        activity.showToast(e.message ?: Strings.format("Adresssuche fehlgeschlagen"))
    }
}

internal suspend fun importCustomers(activity: MainActivity, uri: Uri) {
    try {
        val text = withContext(Dispatchers.IO) { activity.readText(uri) }
        val list = activity.customers.parseCustomers(text)
        if (list.isEmpty()) {
            activity.showToast(Strings.format("Keine Kunden in der Datei gefunden"))
            return
        }
        val customers = activity.customers
        // Imported customers are appended to the existing ones; duplicates are not filtered here.
        customers.replaceAll(customers.getAll() + list)
        activity.showToast(Strings.format("{0} Kunden importiert", list.size))
    } catch (e: Exception) {
        activity.showToast(Strings.format("Import fehlgeschlagen: {0}", e.message))
    }
}

internal suspend fun checkCameraBlock(activity: MainActivity, detour: Detour) {
    val confirmed = try {
        val cameraService = activity.cameraService
        withContext(Dispatchers.IO) { cameraService.confirmClosure(detour) }
    } catch (e: Exception) {
        false
    }
    if (confirmed) {
        activity.showToast(Strings.format("Danke \u2013 Sperrung f\u00fcr alle Fahrer erkannt"))
    }
}

internal suspend fun removeActionRowAfterDelay(activity: MainActivity, row: LinearLayout) {
    delay(20000L)
    // Identity check: if another row replaced this one during the 20 s wait, that newer overlay
    // stays.
    if (activity.actionRow === row) {
        activity.removeOverlayView()
    }
}

internal suspend fun announceCurrentStreet(activity: MainActivity, position: GeoPoint) {
    val place = try {
        val ph = activity.services
        val geocoder = ph.tertiary as PhotonGeocoder
        withContext(Dispatchers.IO) { geocoder.reverse(position) }
    } catch (e: Exception) {
        null
    }
    // Fall back to the displayed street name when reverse geocoding gives nothing.
    val street = place?.label
        ?: activity.streetName.text?.toString()?.takeUnless { it.isBlank() }
    if (street == null) {
        activity.voice.speak(Strings.format("Position unbekannt"), null)
    } else {
        val s = "\ud83d\udccd ".plus(street)
        // The overlay stays for 6000 ms, i.e. 6 s.
        activity.showVoiceOverlay(s, false, 6000L)
        activity.voice.speak(Strings.format("Sie sind hier: {0}", street), null)
    }
}

internal suspend fun onOrderSelected(activity: OrdersActivity, order: Order) {
    try {
        val links = activity.dispatch.loadLinks()
        // Only the first active link of the order's company is ended.
        val active = links.firstOrNull { it.status == "active" && it.company == order.company }
        if (active != null) {
            val dispatch = activity.dispatch
            withContext(Dispatchers.IO) { dispatch.endLink(active) }
            TrackingService.update(activity, true)
        }
    } catch (e: Exception) {
        activity.showToast(e.message ?: Strings.format("Keine Verbindung"))
    }
    // The order is returned even when finding or ending the link failed.
    activity.returnOrderResult(order)
}

internal suspend fun addPhotoThumbnail(activity: PodActivity, callback: Callback) {
    val photo = withContext(Dispatchers.IO) { callback.load() }
    // The temporary photo file is deleted whether or not decoding succeeded.
    activity.photoFile?.delete()
    if (photo == null) {
        activity.showToast(Strings.format("Bild konnte nicht gelesen werden"))
    } else {
        // The list keeps the second value; the thumbnail shows the first.
        activity.photos.add(photo.second)
        val imageView = ImageView(activity)
        imageView.setImageBitmap(photo.first)
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        imageView.setOnClickListener(ClickHandler(activity, 7, imageView))
        activity.thumbs.addView(
            imageView,
            LinearLayout.LayoutParams(
                activity.dpToPx(96),
                activity.dpToPx(96)
            ).apply {
                setMarginEnd(activity.dpToPx(8))
            }
        )
    }
}

internal suspend fun runNaviOrderWorker(dispatch: DispatchService, s: String) {
    try {
        withContext(Dispatchers.IO) { dispatch.sendNaviOrder(s) }
    } catch (ignored: Exception) {
        // Failures are swallowed.
    }
}
