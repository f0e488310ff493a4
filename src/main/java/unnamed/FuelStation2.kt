package unnamed

/** A fuel station as the map draws it: id, label, position, open now, and near the driver or route. */
data class FuelStation2(
    @JvmField val id: String,
    @JvmField val label: String,
    @JvmField val position: GeoPoint,
    @JvmField val open: Boolean,
    @JvmField val nearby: Boolean,
)
