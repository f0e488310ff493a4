package unnamed

/** A saved customer address from the address book; lat and lon are null until it is geocoded. */
data class FavoriteCustomer(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val street: String,
    @JvmField val zip: String,
    @JvmField val city: String,
    @JvmField val note: String,
    @JvmField val lat: Double?,
    @JvmField val lon: Double?,
) {
    /** The saved coordinates, null until the address has been looked up. */
    fun position(): GeoPoint? = if (lat != null && lon != null) GeoPoint(lat, lon) else null

    /** Street, then zip and city, leaving out blank parts. */
    fun formatAddress(): String =
        listOf(street, listOf(zip, city).filter { it.isNotBlank() }.joinToString(" ")).filter { it.isNotBlank() }.joinToString(", ")
}
