package unnamed

/**
 * The library part merged into PhotonGeocoder, moved here from it: a ValueProvider that yields no
 * value.
 */
class PhotonGeocoderProvider(
    val baseUrl: String,
    val kind: Int,
) : ValueProvider {
    // Liefert keinen Wert, sondern wirft mit der Basis-URL als Meldung.
    override fun provide(): Any? = throw ValueUnavailableException(baseUrl)

    override fun toString(): String = when (kind) {
        2 -> "<$baseUrl>"
        else -> super.toString()
    }
}
