package unnamed

/**
 * A school or kindergarten beside a route (MatchSuspendLambda): the place and its distance along the
 * route in metres. Written from MatchSuspendLambda, which builds and sorts it.
 */
class SchoolEvent(@JvmField val school: SchoolPlace, @JvmField val distance: Double)
