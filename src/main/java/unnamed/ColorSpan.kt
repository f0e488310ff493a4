package unnamed

/** A coloured stretch of a SpanProgressView, from [start] to [end] as fractions of its width; [tag] goes to the tap handler. */
data class ColorSpan(
    @JvmField val start: Float,
    @JvmField val end: Float,
    @JvmField val color: Int,
    @JvmField val tag: Any?,
)
