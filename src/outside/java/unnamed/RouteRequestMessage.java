/*
 * Message type with one shared default instance, registered with GeneratedMessageBase at class
 * load; dispatch returns schema, instances or builders by numeric code.
 */
package unnamed;

public final class RouteRequestMessage extends GeneratedMessageBase {
    private static final RouteRequestMessage DEFAULT_INSTANCE;
    private int zbd;
    private g22 zbe;
    private int zbg;
    private boolean zbh;
    private int zbi;
    private String zbf = "";

    static {
        RouteRequestMessage routeRequestMessage = new RouteRequestMessage();
        DEFAULT_INSTANCE = routeRequestMessage;
        GeneratedMessageBase.d(RouteRequestMessage.class, routeRequestMessage);
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dispatch(int i, GeneratedMessageBase generatedMessageBase) {
        // Codes map as follows: 1 gives byte 1; 3 gives an EncodedMessageInfo over the default
        // instance and a seven-entry field table; 4 gives a new message; 5 gives a ba2 wrapping
        // the default; 6 gives the default. Code 2 and any other code give null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            Object[] objArr = {"", "", "", "", "", "", g62.s};
            RouteRequestMessage routeRequestMessage = DEFAULT_INSTANCE;
            return new EncodedMessageInfo(routeRequestMessage, "", objArr);
        } else if (i2 == 3) {
            return new RouteRequestMessage();
        } else {
            if (i2 == 4) {
                return new ba2(DEFAULT_INSTANCE);
            }
            if (i2 != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
    }
}
