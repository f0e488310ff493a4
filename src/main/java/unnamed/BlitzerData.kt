package unnamed

import kotlin.math.floor

/**
 * The app's offline speed cameras (BlitzerDataLoader): one row per camera in index-aligned arrays
 * (OSM id, lat, lon, type), the 1/50 degree grid of row indices, and the tiles whose files were
 * read as "scale:x:y".
 */
class BlitzerData(
    @JvmField val ids: LongArray,
    @JvmField val lats: DoubleArray,
    @JvmField val lons: DoubleArray,
    @JvmField val types: IntArray,
    @JvmField val grid: Map<Long, IntArray>,
    @JvmField val loadedTiles: Set<String>,
) {
    /** Whether a tile read at one of BlitzerDataLoader.SCALES holds the point; a tile spans scale degrees, x by latitude and y by longitude. */
    fun covers(p: GeoPoint): Boolean =
        BlitzerDataLoader.SCALES.any { s ->
            "$s:${floor(p.lat / s).toInt()}:${floor(p.lon / s).toInt()}" in loadedTiles
        }
}
