package unnamed

/** How a kind of driver report shows as a traffic event: severity, delay in seconds, code and label. */
class WarningType(
    @JvmField val severity: Int,
    @JvmField val delaySeconds: Int,
    @JvmField val code: String,
    @JvmField val label: String,
)
