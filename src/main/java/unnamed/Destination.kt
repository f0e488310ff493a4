package unnamed

/**
 * A navigation target: the place (position and label), a title, the customer's name, and the
 * order it belongs to. Written from its callers (RouteSearchLambda, ActionSuspendLambda,
 * ItemClickListener, MainActivityClickListener2, DialogClickListener).
 */
data class Destination @JvmOverloads constructor(
    @JvmField val customer: Customer,
    @JvmField val title: String? = null,
    @JvmField val customerName: String? = null,
    @JvmField val order: Order? = null,
)
