package unnamed

/** One stop of a tour as planTour reads it: driving time to it in seconds, its time window in minutes of the day, the stop time in minutes (0: 30, or 60 for a long stop). */
data class TourStop(@JvmField val driveSeconds: Long, @JvmField val earliestMinutes: Int?, @JvmField val latestMinutes: Int?, @JvmField val longStop: Boolean, @JvmField val stopMinutes: Int)
