/*
 * Loads fuel stations around a center and radius taken from an untyped pair on the IO dispatcher.
 * It then builds the price-enriched display data on the Default dispatcher and hands both to the
 * activity. The activity's fuelSearchRunning flag is reset in finally, whatever the outcome.
 */
package unnamed

import de.garlavia.app.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.Strings.tr

/**
 * Tankstellen-Abfrage samt Preis-Anreicherung; das Ergebnis geht an die Anzeige.
 */
class PriceLoader(
    private val activity: MainActivity,
    private val response: Pair<*, *>,
    private val query: String,
    private val retryOnLimit: Boolean
) {

    /** Laedt Tankstellen, bereichert sie mit Preisen und zeigt sie an. */
    suspend fun load() {
        try {
            val request = withContext(Dispatchers.IO) {
                // response.first must be a GeoPoint and response.second a Number; otherwise the
                // casts throw, and the error ends up in the toast below.
                searchStations(
                    center = response.first as GeoPoint,
                    radiusKm = (response.second as Number).toInt(),
                    fuelType = query,
                    forceRefresh = retryOnLimit,
                    context = activity
                )
            }
            val result = withContext(Dispatchers.Default) {
                ApplyPricesBlock(
                    search = request,
                    context = activity,
                    query = query,
                ).run()
            }
            activity.fuelStations = request.stations
            activity.updateLayers(result)
            // The cooldown toast appears only when a forced refresh was requested but the result
            // still came from cache with a positive wait.
            if (retryOnLimit && request.fromCache && request.cooldownSeconds > 0) {
                activity.showToast(tr("Preise erst in {0} s wieder abrufbar (höchstens 1 Abfrage pro Minute)", request.cooldownSeconds))
            }
            activity.showStationsDialog(request, result, query, activity.navigating)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops without a toast.
            if (e is CancellationException) throw e
            // Falls back to a generic text when the exception has no message.
            val detail = e.message ?: tr("Tankstellen konnten nicht geladen werden")
            activity.showToast(detail)
        } finally {
            activity.fuelSearchRunning = false
        }
    }
}
