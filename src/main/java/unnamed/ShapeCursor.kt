package unnamed

/** Read position in an encoded polyline; RouteCodec.readDelta moves it on. */
class ShapeCursor {
    @JvmField
    var position: Int = 0
}
