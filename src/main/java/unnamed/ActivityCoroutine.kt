package unnamed

import de.garlavia.app.LicenseActivity
import kotlinx.coroutines.CoroutineScope

/** Beim Start als Sperre: Lizenz im Hintergrund abgleichen und den Bildschirm bei Aenderung neu aufbauen. */
class ActivityCoroutine(private val activity: LicenseActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (Account.refresh(activity, false) && !activity.busy) activity.refreshContent()
    }
}
