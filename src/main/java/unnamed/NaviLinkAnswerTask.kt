/*
 * Posts the answer to a link request and activates the link locally only when accept and activate
 * are both true. It reloads the company links every time.
 */
package unnamed

import org.json.JSONObject

class NaviLinkAnswerTask(
        private val api: ApiClient,
        private val request: CompanyItem,
        private val accept: Boolean,
        private val activate: Boolean,
) {
	suspend fun run() {
		val requestId = request.id
		api.requestServer("POST", "navi_link_answer",
				JSONObject()
						.put("id", requestId)
						.put("accept", accept).put("activate", activate)
						.toString(), true
		)
		if (accept) {
			if (activate) ApiClient.updateTracking(api, requestId, request.company)
		}
		api.refresh()
	}
}
