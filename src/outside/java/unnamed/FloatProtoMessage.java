/*
 * Message holding six float dimensions and an int of flags. A static default instance is
 * registered when the class loads, and dynamicMethod returns that instance, a new message, a
 * ProtoFloatDefault wrapper or schema info according to an operation code.
 */
package unnamed;

public final class FloatProtoMessage extends GeneratedMessageBase {
    private static final FloatProtoMessage DEFAULT_INSTANCE;
    private int flags;
    private float marginEnd;
    private float marginStart;
    private float paddingBottom;
    private float paddingEnd;
    private float paddingStart;
    private float paddingTop;

    static {
        FloatProtoMessage message = new FloatProtoMessage();
        DEFAULT_INSTANCE = message;
        GeneratedMessageBase.registerDefaultInstance(FloatProtoMessage.class, message);
    }

    /**
     * Defaults are 10 for start and end padding and for both margins, and 5 for top and bottom
     * padding; flags stays 0.
     */
    public FloatProtoMessage() {
        this.paddingStart = 10.0f;
        this.paddingEnd = 10.0f;
        this.paddingTop = 5.0f;
        this.paddingBottom = 5.0f;
        this.marginStart = 10.0f;
        this.marginEnd = 10.0f;
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase obj) {
        // Code 1 returns 1, 3 schema info, 4 a new message, 5 the wrapper and 6 the default
        // instance; any other code returns null and changes no state.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 == 3) {
                    return new FloatProtoMessage();
                }
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ProtoFloatDefault(DEFAULT_INSTANCE);
            }
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ""});
        }
        // Always reports 1, because this message stores no initialized flag.
        return (byte) 1;
    }
}
