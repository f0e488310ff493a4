package unnamed

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Passt ein MapLibre-Stylesheet fuer die Navigation an (dunkel oder hell)
 * und fuegt ein Hoehenrelief hinzu.
 *
 * MapLibre Style Spezifikation: Reihenfolge im `layers`-Array bestimmt
 * den Rendering-Stack (erstes Element zuunterst).
 */
fun buildNavStyleJson(styleJson: String, dark: Boolean): String {
    val root = JSONObject(styleJson)
    val layers = root.getJSONArray("layers")
    for (i in 0 until layers.length()) {
        val layer = layers.getJSONObject(i)
        val id = layer.optString("id")
        val type = layer.optString("type")
        if (dark) {
            // Dunkler Stil: nur grosse Strassen umfaerben, Rand- und Beschriftungs-Layer bleiben.
            when {
                type == "line" && !isOutlineLayer(id) && !id.contains("label") && !id.contains("name") -> {
                    when {
                        id.contains("motorway") -> putPaint(layer, "line-color", "#9A6A35") // Autobahn ockerbraun
                        id.contains("trunk") || id.contains("primary") -> putPaint(layer, "line-color", "#7C6A45") // Bundesstrasse
                    }
                }
            }
        } else {
            // Heller Stil: cremefarbener Hintergrund.
            when {
                id == "background" -> putPaint(layer, "background-color", "#EEE8D6")
                // Parks
                id == "park" -> { putPaint(layer, "fill-color", "#C4E1A2"); putPaint(layer, "fill-opacity", 0.80) }
                // Wiesen/Felder
                id == "landcover_grass" -> { putPaint(layer, "fill-color", "#C6DFA0"); putPaint(layer, "fill-opacity", 0.90) }
                id == "landcover_wood" -> { putPaint(layer, "fill-color", "#9FCB83"); putPaint(layer, "fill-opacity", 0.80) }
                id == "landcover_sand" -> putPaint(layer, "fill-color", "#F2E3B3")
                // Wasser — klassisches Karten-Blau
                id == "water" -> putPaint(layer, "fill-color", "#8EC3EC")
                id.startsWith("waterway") && type == "line" -> putPaint(layer, "line-color", "#8EC3EC")
                // Gebaeude
                id == "building" -> putPaint(layer, "fill-color", "#E2D8C6")
                id == "building-3d" -> putPaint(layer, "fill-extrusion-color", "#DCD1BD")
                // Strassenachsen nach Klasse; Randlinien jeweils dunkler.
                type == "line" && isRoadLayerOf(id, "motorway") -> {
                    putPaint(layer, "line-color", if (isOutlineLayer(id)) "#B5631A" else "#F6A23A") // orange
                }
                type == "line" && isRoadLayerOf(id, "trunk_primary") -> {
                    putPaint(layer, "line-color", if (isOutlineLayer(id)) "#C29A3C" else "#FFDA6B") // gelb
                }
                type == "line" && isRoadLayerOf(id, "secondary_tertiary") -> {
                    putPaint(layer, "line-color", if (isOutlineLayer(id)) "#C9B98A" else "#FFF5C8") // hellgelb
                }
            }
        }
        // Beschriftungen eine Zoomstufe frueher einblenden.
        val sourceLayer = layer.optString("source-layer")
        if (type == "symbol") {
            if (layer.has("minzoom")) {
                val mz = layer.optDouble("minzoom", 0.0)
                if (mz >= 1) layer.put("minzoom", (mz - 1.0).coerceAtLeast(0.0))
            }
            // maxzoom entfernen
            layer.remove("maxzoom")
        }
        // Gebaeude spaetestens ab Zoom 13 zeigen.
        if (sourceLayer == "building" && (type == "fill" || type == "fill-extrusion")) {
            if (layer.has("minzoom")) {
                val mz = layer.optDouble("minzoom", 14.0)
                if (mz > 13.0) {
                    layer.put("minzoom", 13.0)
                }
            }
        }
    }
    // Hoehenmodell: oeffentliche "Terrarium"-Hoehenkacheln (Mapzen Terrain Tiles
    // ueber AWS Open Data) + Hillshade-Layer.
    root.getJSONObject("sources").put(
        "lkw-dem",
        JSONObject().put("type", "raster-dem")
            .put("tiles", JSONArray().put("https://s3.amazonaws.com/elevation-tiles-prod/terrarium/{z}/{x}/{y}.png"))
            .put("encoding", "terrarium").put("tileSize", 256).put("maxzoom", 14)
            .put("attribution", "H\u00f6hendaten: Terrain Tiles (Mapzen, AWS Open Data)"),
    )
    val hillshade = JSONObject().put("id", "lkw-hillshade").put("type", "hillshade").put("source", "lkw-dem")
        // Hillshade nur bis Zoom 17.
        .put("maxzoom", 17)
        .put(
            "paint",
            JSONObject()
                .put("hillshade-exaggeration", if (dark) 0.50 else 0.42)
                .put("hillshade-shadow-color", if (dark) "#000000" else "#6B5A3E")
                .put("hillshade-highlight-color", if (dark) "#3A4352" else "#FFFDF5")
                .put("hillshade-accent-color", if (dark) "#11151B" else "#7E6C4C")
                .put("hillshade-illumination-anchor", "viewport"),
        )
    // Hillshade vor dem ersten Gewaesser-/Strassen-/Gebaeude-Layer einfuegen,
    // damit er unter diesen liegt; gibt es keinen, kommt er ans Ende.
    val styleLayers = root.getJSONArray("layers")
    var insertBefore: Int? = null
    val beforeLayerIds = setOf("water", "waterway", "transportation", "building", "aeroway")
    for (i in 0 until styleLayers.length()) {
        val l = styleLayers.getJSONObject(i)
        val src = l.optString("source-layer")
        if (src in beforeLayerIds || l.optString("id").startsWith("water")) {
            insertBefore = i
            break
        }
    }
    val insertAt = insertBefore ?: styleLayers.length()
    val ordered = JSONArray()
    for (i in 0 until styleLayers.length()) {
        if (i == insertAt) ordered.put(hillshade)
        ordered.put(styleLayers.getJSONObject(i))
    }
    if (insertAt >= styleLayers.length()) ordered.put(hillshade)
    root.put("layers", ordered)
    return root.toString()
}

/** Hole den Style-JSON-Text per GET (8s connect, 12s read). */
fun fetchStyleJson(url: String): String {
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.connectTimeout = 8_000
    conn.readTimeout = 12_000
    conn.setRequestProperty("User-Agent", "GarlaVia-Android")
    try {
        if (conn.responseCode != 200) error("HTTP ${conn.responseCode}")
        val text = conn.inputStream.bufferedReader().readText()
        JSONObject(text) // parse early, fail fast on garbage
        return text
    } finally {
        conn.disconnect()
    }
}

/** Erkennt Rand-/Umrisslinien-Layer. */
fun isOutlineLayer(id: String): Boolean =
    id.endsWith("_casing") || id.contains("outline")

/** Erkennt Strassen-, Bruecken- und Tunnel-Layer der Klasse [kind]. */
fun isRoadLayerOf(id: String, kind: String): Boolean =
    (id.startsWith("road_") || id.startsWith("bridge_") || id.startsWith("tunnel_")) && id.contains(kind)

/** Setzt einen Eintrag im `paint`-Objekt des Layers und legt es bei Bedarf an. */
fun putPaint(layer: JSONObject, key: String, value: Any) {
    var paint = layer.optJSONObject("paint")
    if (paint == null) {
        paint = JSONObject()
        layer.put("paint", paint)
    }
    paint.put(key, value)
}
