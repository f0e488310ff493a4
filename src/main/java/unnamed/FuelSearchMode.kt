package unnamed

/** What the spoken fuel search (SearchCoroutine.announceNearestFuel) looks for: the nearest station, the cheapest, or the nearest as a stop on the route. */
enum class FuelSearchMode { NEAREST, CHEAPEST, AS_STOP }
