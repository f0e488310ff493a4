package unnamed

/**
 * A truck restriction met on a route (MatchSuspendLambda): the restriction, its distance along the
 * route in metres, and the point where the route meets it with the route's heading there.
 * Written from MatchSuspendLambda, which builds and sorts it.
 */
class FeatureMatch(@JvmField val feature: RoadRestriction, @JvmField val distance: Double, @JvmField val point: RouteOverlay)
