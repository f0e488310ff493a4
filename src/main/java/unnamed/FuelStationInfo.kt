package unnamed

/** A fuel station with its price in euro per litre for a fuel type ("diesel", "e5", "e10"), null when unknown. */
data class FuelStationInfo(
    @JvmField val station: FuelStation,
    @JvmField val fuelType: String,
    @JvmField val price: Double?,
    /** Metres from the position the search was made at. */
    @JvmField val distance: Double = 0.0,
    /** Within reach of the route being driven. */
    @JvmField val onRoute: Boolean = false,
    /** Closed now: listed but dimmed. */
    @JvmField val inactive: Boolean = false,
)
