package unnamed

/** An address as typed or read from an order: name, street, house number, postcode, city, country. */
data class AddressData(
    @JvmField val name: String? = null,
    @JvmField val street: String? = null,
    @JvmField val number: String? = null,
    @JvmField val zip: String? = null,
    @JvmField val city: String? = null,
    @JvmField val country: String? = null,
)
