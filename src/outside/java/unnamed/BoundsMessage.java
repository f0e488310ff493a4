/*
 * Protobuf message with one int and four float fields. Its single default instance is created and
 * registered when the class loads. dynamicMethod answers numeric requests from the base class by
 * returning that instance, fresh copies, a builder or a message-info object.
 */
package unnamed;

/**
 * Protobuf-Nachricht mit einem int- und vier float-Feldern.
 */
public final class BoundsMessage extends GeneratedMessageBase {
    private int zbd;
    private float zbe;
    private float zbf;
    private float zbg;
    private float zbh;

    /**
     * Shared empty instance; the static block creates and registers it before dynamicMethod can
     * return it.
     */
    private static final BoundsMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new BoundsMessage();
        GeneratedMessageBase.registerDefaultInstance(BoundsMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public Object dynamicMethod(int i, GeneratedMessageBase generatedMessageBase) {
        // Keyed by i minus one: i = 4 reaches case 3 and returns a new empty message. Case 0
        // returns the byte 1, case 2 builds info from the default instance, case 4 wraps the
        // default in a ProtoDefault, case 5 returns the default, and any other value, including
        // case 1, gives null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", "", "", "", ""};
                BoundsMessage defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance,"",objArr);
            case 3:
                return new BoundsMessage();
            case 4:
                return new ProtoDefault(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
