/*
 * Message type on GeneratedMessageBase with a bit field, a segment list and a vehicle field. A
 * default instance is registered once at class load, and dynamicMethod hands out instances and
 * metadata by operation number.
 */
package unnamed;

public final class ProtoRoute
        extends GeneratedMessageBase {
    private static final ProtoRoute DEFAULT_INSTANCE;
    private int bitField;
    /**
     * Starts as the shared empty list instead of null, while vehicle stays null until set.
     */
    private ProtoList segments = EmptyProtoList.EMPTY;
    private ProtoField vehicle;

    static {
        ProtoRoute defaultInstance = new ProtoRoute();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(ProtoRoute.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int n, GeneratedMessageBase generatedMessageBase) {
        // Offset by one: n = 1 gives byte 1, n = 3 message info naming ProtoEnum, n = 4 a new
        // instance, n = 5 a ProtoWrapperB on the default, n = 6 the default; n = 2 and others give
        // null.
        switch (n - 1) {
            default: {
                return null;
            }
            case 4: {
                return new ProtoWrapperB(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 3: {
                return new ProtoRoute();
            }
            case 2: {
                Object[] objectArray = new Object[]{"", "", ProtoEnum.class, ""};
                ProtoRoute defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance, "", objectArray);
            }
            case 0:
        }
        return (byte) 1;
    }
}
