package unnamed

// Tankstelle einer Preisquelle (Tankerkönig, E-Control, prix-carburants, OSM); Preise in Euro je Liter.
data class FuelStation(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val brand: String,
    @JvmField val address: String,
    @JvmField val location: GeoPoint,
    @JvmField val diesel: Double? = null,
    @JvmField val e5: Double? = null,
    @JvmField val e10: Double? = null,
    @JvmField val isOpen: Boolean? = null,
    @JvmField val priceUpdated: String? = null,
    @JvmField val truckAccess: Boolean,
    @JvmField val hasAdBlue: Boolean,
    @JvmField val source: String,
)
