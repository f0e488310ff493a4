package unnamed

import de.garlavia.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Zwei getrennte Vorgaenge in einem Block:
 * [markPassed] meldet eine Vorbeifahrt und merkt sie bei Bestaetigung 12 h lokal,
 * [rejectOrder] meldet eine Auftragsablehnung.
 */
class OrderActionBlock private constructor(
    private val mode: Int,
    private val cameraService: CameraService?,
    private val camera: CameraSpot?,
    private val position: GeoPoint?,
    private val bearing: Int,
    private val speed: Int,
    private val activity: MainActivity?,
    private val order: Order?,
    private val reasons: Array<String>?,
    private val selection: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    /**
     * The constructor used fixes the mode: 0 returns the server's Boolean, every other mode
     * returns Unit.
     */
    suspend fun run(): Any = when (mode) {
        0 -> markPassed()
        else -> {
            rejectOrder()
            Unit
        }
    }

    /**
     * Each secondary constructor fills only the fields its mode reads; the rest stay null or 0,
     * which the !! calls in each method rely on.
     */
    constructor(
        cameraService: CameraService,
        camera: CameraSpot,
        position: GeoPoint,
        bearing: Int,
        speed: Int
    ) : this(0, cameraService, camera, position, bearing, speed, null, null, null, 0)

    constructor(
        activity: MainActivity,
        order: Order,
        reasons: Array<String>,
        selection: Int
    ) : this(2, null, null, null, 0, 0, activity, order, reasons, selection)

    /**
     * Meldet die Vorbeifahrt an den Server (ausserhalb des Locks) und merkt sie bei
     * Bestaetigung lokal fuer 12 h.
     */
    private fun markPassed(): Boolean {
        val settings = cameraService!!.getServerConfig()
        // Returns false without any network call if there is no config, if it is an own server
        // (custom), or if the id is blank.
        if (settings == null || settings.custom || camera!!.id.isBlank()) return false
        val request = JSONObject()
            .put("action", "passed")
            .put("id", camera!!.id)
            .put("lat", position!!.lat)
            .put("lon", position.lon)
            .put("bearing", bearing)
            .put("speed", speed)
        // Sent before taking the lock, so the lock is never held during the network call.
        val response = cameraService.postWithDevice(settings.url, request)
        val data = cameraService.optFlag("cleared", response)
        if (data) {
            val id = camera.id
            val prefs = cameraService._prefs
            // Serializes the read-modify-write of "cleared" with other code locking the same prefs
            // object, so concurrent updates are not lost.
            synchronized(prefs) {
                val now = System.currentTimeMillis()
                // A missing or unparsable value starts from an empty object, which drops all
                // earlier entries.
                val stored = try {
                    JSONObject(cameraService._prefs.getString("cleared", null) ?: "{}")
                } catch (e: Exception) {
                    JSONObject()
                }
                // Eintraege aelter als 12 h verwerfen
                val kept = JSONObject()
                val keys = stored.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // A non-numeric value reads as 0 and is therefore dropped as expired.
                    val time = stored.optLong(key, 0L)
                    // 43200000 ms = 12 h × 3600 s × 1000; an entry survives only while strictly
                    // younger than that.
                    if (now - time < 43200000L) {
                        kept.put(key, time)
                    }
                }
                kept.put(id, now)
                cameraService._prefs.edit().putString("cleared", kept.toString()).apply()
            }
        }
        return data
    }

    /**
     * Meldet die Ablehnung mit dem gewaehlten Grund und laedt die Auftraege neu.
     */
    private suspend fun rejectOrder() {
        try {
            withContext(Dispatchers.IO, OrderStatusTask(activity!!.dispatch,
                order!!.id, "abgelehnt", reasons!![selection],
                activity.currentPosition, null
            ) as suspend CoroutineScope.() -> Any?)
            activity.showToast(Strings.tr("Auftrag abgelehnt – Spedition ist informiert"))
        } catch (e: Exception) {
            activity!!.showToast(Strings.tr("Ablehnung nicht gesendet: {0}", e.message))
        }
        // Orders are reloaded whether or not the rejection was sent.
        activity!!.refreshOrders(true)
    }

}
