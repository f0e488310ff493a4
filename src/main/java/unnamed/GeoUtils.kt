package unnamed

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** Distances, bearings and projections on the earth sphere for route geometry. */
object GeoUtils {
    /** Read by RoutePath before each GeoUtils call (the class's initialisation); always 0. */
    const val sentinel: Int = 0

    /** Haversine distance in metres (earth radius 6371 km), as GeoMath.distanceMeters. */
    @JvmStatic
    fun distance(a: GeoPoint, b: GeoPoint): Double = GeoMath.distanceMeters(a, b)

    /** Initial bearing from a to b in degrees, 0..360 (0 north, 90 east). */
    @JvmStatic
    fun bearing(a: GeoPoint, b: GeoPoint): Double {
        val lat1 = Math.toRadians(a.lat)
        val lat2 = Math.toRadians(b.lat)
        val dLon = Math.toRadians(b.lon - a.lon)
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    /**
     * Projects p onto the segment a–b in a local flat frame around a (metres east and north) and
     * gives the distance in metres from p to the nearest point of the segment and that point's
     * fraction along the segment (0 at a, 1 at b).
     */
    @JvmStatic
    fun projectOntoSegment(p: GeoPoint, a: GeoPoint, b: GeoPoint): Pair<Double, Double> {
        val mPerDegLat = 111195.0
        val mPerDegLon = 111195.0 * cos(Math.toRadians(a.lat))
        val bx = (b.lon - a.lon) * mPerDegLon
        val by = (b.lat - a.lat) * mPerDegLat
        val px = (p.lon - a.lon) * mPerDegLon
        val py = (p.lat - a.lat) * mPerDegLat
        val len2 = bx * bx + by * by
        val t = if (len2 == 0.0) 0.0 else ((px * bx + py * by) / len2).coerceIn(0.0, 1.0)
        val nearest = GeoPoint(a.lat + (b.lat - a.lat) * t, a.lon + (b.lon - a.lon) * t)
        return Pair(distance(p, nearest), t)
    }
}
