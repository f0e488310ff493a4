package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

/**
 * The main screen's place search: [geocoder] is the Photon geocoder for free text, [searchAddress]
 * looks an address up by its fields.
 */
class SearchServices(@JvmField val geocoder: PhotonGeocoder) {

    /**
     * The places matching street, house number, postcode and city, only those in [country] (its
     * code, e.g. "DE"; blank: any country).
     */
    suspend fun searchAddress(street: String, number: String, zip: String, city: String, country: String): List<Customer> {
        val query = listOf("$street $number".trim(), "$zip $city".trim()).filter { it.isNotBlank() }.joinToString(", ")
        val url = geocoder.baseUrl + "/api?q=" + URLEncoder.encode(query, "UTF-8") + "&lang=" + geocoder.getLanguage()
        val hits = withContext(Dispatchers.IO) { geocoder.parseGeocodeResults(geocoder.httpGet(url)) }
        return hits.filter { country.isBlank() || it.second.equals(country, ignoreCase = true) }.map { it.first }
    }
}
