package unnamed

import kotlin.math.floor

/**
 * One 0.05° query cell of the Overpass areas (roadworks, schools, truck restrictions): [lonIndex]
 * and [latIndex] are the longitude and latitude divided by 0.05 and floored, so the cell spans
 * latitudes latIndex·0.05 to (latIndex + 1)·0.05 and likewise for longitudes. Written from its
 * callers (OverpassKt, OverpassClient, the roadworks loader, and OverpassRestrictions outside the
 * build, which constructs it as GridCell(lon index, lat index)).
 */
data class GridCell(@JvmField val lonIndex: Int, @JvmField val latIndex: Int) {

    /** Key of the cell in the per-cell caches and of its cache file: lat index high, lon index low. */
    fun key(): Long = (latIndex.toLong() shl 32) xor (lonIndex.toLong() and 0xFFFFFFFFL)

    /** Whether [point] lies in this cell (south and west edges inside, north and east outside). */
    fun contains(point: GeoPoint): Boolean =
        floor(point.lat / 0.05).toInt() == latIndex && floor(point.lon / 0.05).toInt() == lonIndex
}
