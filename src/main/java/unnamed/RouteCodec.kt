package unnamed

import org.json.JSONObject

/** Encoded polylines (precision 6, as Valhalla's shapes), road refs and sign texts of the routing answers. */
object RouteCodec {

    /**
     * Reads one signed delta of an encoded polyline at the cursor and moves the cursor past it;
     * null (and the cursor left where it was) when the text ends before the delta is complete.
     */
    @JvmStatic
    fun readDelta(cursor: ShapeCursor, encoded: String): Long? {
        var i = cursor.position
        var result = 0L
        var shift = 0
        while (i < encoded.length) {
            val b = encoded[i++].code - 63
            result = result or ((b and 0x1f).toLong() shl shift)
            shift += 5
            if (b < 0x20) {
                cursor.position = i
                return if (result and 1L != 0L) (result shr 1).inv() else result shr 1
            }
        }
        return null
    }

    /** Decodes a whole polyline of precision 6 into points. */
    @JvmStatic
    fun decodePolyline(encoded: String): List<GeoPoint> {
        val out = ArrayList<GeoPoint>()
        val cursor = ShapeCursor()
        var lat = 0L
        var lon = 0L
        while (cursor.position < encoded.length) {
            val dLat = readDelta(cursor, encoded) ?: break
            val dLon = readDelta(cursor, encoded) ?: break
            lat += dLat; lon += dLon
            out.add(GeoPoint(lat / 1e6, lon / 1e6))
        }
        return out
    }

    /** Encodes points as a polyline of precision 6 (coordinates rounded to 1e-6 degree). */
    @JvmStatic
    fun encodePolyline(points: List<GeoPoint>): String {
        val sb = StringBuilder()
        var lastLat = 0L
        var lastLon = 0L
        for (p in points) {
            val lat = Math.round(p.lat * 1e6)
            val lon = Math.round(p.lon * 1e6)
            writeDelta(sb, lat - lastLat)
            writeDelta(sb, lon - lastLon)
            lastLat = lat; lastLon = lon
        }
        return sb.toString()
    }

    private fun writeDelta(sb: StringBuilder, delta: Long) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) {
            sb.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar())
            v = v shr 5
        }
        sb.append((v + 63).toInt().toChar())
    }

    /** Motorway refs named in a text, written without space: "auf die A 7 Richtung Hamburg" gives ["A7"]. */
    @JvmStatic
    fun extractRoadRefs(text: String): List<String> =
        RoutingClient.ROAD_REF_PATTERN.findAll(text).map { "A" + it.groupValues[1] }.toList()

    /**
     * The texts of one sign element list of a maneuver (sign.exit_number_elements,
     * exit_branch_elements, exit_toward_elements or exit_name_elements) joined with ", "; "" when
     * the maneuver has none.
     */
    @JvmStatic
    fun elementsOf(key: String, maneuver: JSONObject): String {
        val elements = maneuver.optJSONObject("sign")?.optJSONArray(key) ?: return ""
        val texts = ArrayList<String>()
        for (i in 0 until elements.length()) {
            val text = elements.optJSONObject(i)?.optString("text").orEmpty()
            if (text.isNotBlank()) texts.add(text)
        }
        return texts.joinToString(", ")
    }
}
