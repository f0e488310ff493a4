package unnamed

// Ergebnis einer Tankstellensuche: Stationen, erfolgreiche Quellen, Tankerkönig-Hinweise, Fehler.
data class PriceRequest(
    @JvmField val stations: List<FuelStation>,
    @JvmField val successfulSources: List<String>,
    @JvmField val inDe: Boolean,
    @JvmField val keyMissing: Boolean,
    @JvmField val cooldownSeconds: Int,
    @JvmField val fromCache: Boolean,
    @JvmField val errors: List<String>,
    @JvmField val fetchedAt: Long,
)
