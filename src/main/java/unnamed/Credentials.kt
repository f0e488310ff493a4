package unnamed

/** The report server to use: its URL, and whether it is the driver's own server (token) or the standard one. */
data class Credentials(val url: String, val custom: Boolean)
