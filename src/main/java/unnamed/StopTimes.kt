package unnamed

/** planTour's times at one stop, in seconds: breaks taken on the way, waiting for the window, arrival, departure, delay past the window. */
data class StopTimes(@JvmField val pause: Long, @JvmField val wait: Long, @JvmField val arrival: Long, @JvmField val departure: Long, @JvmField val late: Long)
