package unnamed

/** A speed camera near a route and its distance along the route in metres (ContinuationTask stage 8). */
class ScoredPlace(@JvmField val item: CameraSpot, @JvmField val alongRoute: Double)
