/*
 * Builds a traffic event's warning lines in a fixed order: closure, width limit, speed limit,
 * delay. The list is empty when none of these applies.
 */
package unnamed

/** The warnings shown under a traffic incident's text, one line each. */
object RouteWarnings {
    @JvmStatic
    fun warningsFor(event: TrafficEvent): ArrayList<String> {
        val out = ArrayList<String>()
        if (event.closed) out.add("⛔ " + Strings.translate("Straße gesperrt"))
        event.widthLimitM?.let { out.add("↔ " + Strings.translate("Durchfahrtsbreite {0} m", it)) }
        event.speedLimit?.let { out.add("🚦 " + Strings.translate("Tempolimit {0} km/h", it)) }
        // The delay is given in whole minutes, rounded down, so 150 s shows "+2 min". Delays under
        // 60 s are left out.
        if (event.delaySeconds >= 60) out.add("⏱ " + Strings.translate("+{0} min", event.delaySeconds / 60))
        return out
    }
}
