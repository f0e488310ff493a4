package unnamed

/** planTour's result, in seconds: start, the times per stop, driving, working and break time, end. */
data class TourPlan(@JvmField val start: Long, @JvmField val legs: List<StopTimes>, @JvmField val driving: Long, @JvmField val work: Long, @JvmField val breaks: Long, @JvmField val end: Long)
