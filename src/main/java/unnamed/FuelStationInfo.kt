package unnamed

/** A fuel station with its price in euro per litre for a fuel type ("diesel", "e5", "e10"), null when unknown. */
data class FuelStationInfo(
    @JvmField val station: FuelStation,
    @JvmField val fuelType: String,
    @JvmField val price: Double?,
)
