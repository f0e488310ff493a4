package unnamed

import de.garlavia.app.TrackingService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Answers a company's invite (navi link request): [accept] or decline, and with [activate] drive
 * for it now (live tracking to that company). Afterwards [done] refreshes the screen; a failure
 * is shown as a toast. The completion argument is not used: launch starts the task.
 */
class InviteResponseTask(
    private val api: ApiClient,
    private val company: CompanyItem,
    private val accept: Boolean,
    private val activate: Boolean,
    private val activity: BaseActivity,
    private val done: () -> Unit,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) { NaviLinkAnswerTask(api, company, accept, activate).run() }
            if (accept && activate) TrackingService.update(activity, true)
            done()
        } catch (e: Exception) {
            UiUtils.showToast(activity, e.message ?: Strings.translate("Keine Verbindung"))
        }
    }
}
