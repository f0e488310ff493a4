/*
 * Message type on GeneratedMessageBase with a float value, three long fields and a bit field. A
 * default instance is registered once at class load, and dynamicMethod returns instances or
 * metadata by operation number.
 */
package unnamed;

public final class ProtoSettings
        extends GeneratedMessageBase {
    private static final ProtoSettings DEFAULT_INSTANCE;
    private float value;
    private long endTime;
    private long lastUpdated;
    private int bitField;
    private long startTime;

    static {
        ProtoSettings defaultInstance = new ProtoSettings();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(ProtoSettings.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int n, GeneratedMessageBase generatedMessageBase) {
        // Offset by one: n = 1 gives byte 1, n = 3 message info with five entries, n = 4 a new
        // instance, n = 5 a ProtoWrapper2 on the default, n = 6 the default; n = 2 and others give
        // null.
        switch (n - 1) {
            default: {
                return null;
            }
            case 4: {
                return new ProtoWrapper2(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 3: {
                return new ProtoSettings();
            }
            case 2: {
                Object[] objectArray = new Object[]{"", "", "", "", ""};
                ProtoSettings defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance, "", objectArray);
            }
            case 0:
        }
        return (byte) 1;
    }
}
