package unnamed

/** A saved customer address from the address book; lat and lon are null until it is geocoded. */
data class FavoriteCustomer(
    val id: String,
    val name: String,
    val street: String,
    val zip: String,
    val city: String,
    val note: String,
    val lat: Double?,
    val lon: Double?,
)
