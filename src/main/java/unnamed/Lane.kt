package unnamed

/** One lane of a maneuver as the routing server gives it: bit masks of its directions, the valid ones and the active one. */
data class Lane(@JvmField val directions: Int, @JvmField val valid: Int, @JvmField val active: Int)
