package unnamed

/** Speed-camera report choices: a speed label gives that speed, "ohne Angabe" gives none. */
object BlitzerKinds {
    @JvmStatic
    fun kindOf(label: String): String? = label.takeIf { it.toIntOrNull() != null }
}
