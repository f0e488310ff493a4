/*
 * Protobuf-lite style message with one shared default instance, registered with sd2 in the static
 * block. i dispatches on a method code to return the memoized initialization flag, schema info, a
 * new instance, a builder or the default instance.
 */
package unnamed;

public final class RouteStatusMessage extends pd2 {
    private int zbe;
    private InfoMessage zbg;
    private RandomAccessList zbi;
    private OptionsMessage zbh;
    private long zbf;
    private static final RouteStatusMessage DEFAULT_INSTANCE;
    private byte memoizedIsInitialized;

    @Override
    public final Object i(int method, sd2 argument) {
        // Method codes 1, 3, 4, 5 and 6 map to the flag, schema, new instance, builder and default
        // instance. Any other code, 2 included, stores 1 in the flag when argument is non-null and
        // 0 otherwise.
        switch (method - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 2:
                return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", StatusInfoRatingMessage.class, ""});
            case 3:
                return new RouteStatusMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                this.memoizedIsInitialized = (byte) (argument == null ? 0 : 1);
                return null;
        }
    }

    static {
        sd2.d(RouteStatusMessage.class, DEFAULT_INSTANCE = new RouteStatusMessage());
    }

    public RouteStatusMessage() {
        // The flag starts at 2, which differs from the 0 or 1 that i stores. The list field starts
        // as the shared empty list.
        this.memoizedIsInitialized = 2;
        this.zbi = EmptyProtoList.EMPTY;
    }
}
