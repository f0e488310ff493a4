/*
 * Posts the answer to a link request and activates the link locally only when accept and activate
 * are both true. It refreshes the handler every time.
 */
package unnamed

import org.json.JSONObject

class NaviLinkAnswerTask(
        private val handler: ApiClient,
        private val request: CompanyItem,
        private val accept: Boolean,
        private val activate: Boolean,
) {
	suspend fun run() {
		val requestId = request.id
		handler.requestServer("POST", "navi_link_answer",
				JSONObject()
						.put("id", requestId)
						.put("accept", accept).put("activate", activate)
						.toString(), true
		)
		if (accept) {
			if (activate) ApiClient.updateTracking(handler, requestId, request.company)
		}
		handler.refresh()
	}
}
