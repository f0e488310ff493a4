/*
 * Posts the answer to a link request and activates the link locally only when accept and activate
 * are both true. It refreshes the handler every time.
 */
package unnamed

import org.json.JSONObject

class NaviLinkAnswerTask(
        private val handler: ActionHandler,
        private val request: LinkRequest,
        private val accept: Boolean,
        private val activate: Boolean,
) {
	suspend fun run() {
		val requestId = request.id
		handler.sendRequest("POST", "navi_link_answer",
				JSONObject()
						.put("id", requestId)
						.put("accept", accept).put("activate", activate)
						.toString(), true
		)
		if (accept) {
			if (activate) handler.activateLink(requestId, request.source)
		}
		handler.refresh()
	}
}
