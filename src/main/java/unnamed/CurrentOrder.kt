package unnamed

/** The current destination: the place driven to, with the order's status to report and its id (none for a plain place). */
data class CurrentOrder(
    @JvmField val target: Customer,
    @JvmField val status: String? = null,
    @JvmField val orderId: String? = null,
) {
    /** Set once the destination is reached. */
    @JvmField
    var arrived: Boolean = false
}
