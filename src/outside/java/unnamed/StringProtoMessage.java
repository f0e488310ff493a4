/*
 * Message with two strings and a float, defaulting to empty strings and 0. A default instance is
 * registered when the class loads, and dynamicMethod returns that instance, a new message, a
 * StringProtoDefault wrapper or schema info according to the operation code.
 */
package unnamed;

public final class StringProtoMessage extends GeneratedMessageBase {
    private static final StringProtoMessage DEFAULT_INSTANCE;
    /**
     * Strings start empty rather than null, so a fresh message holds no null text.
     */
    private String name = "";
    private String value = "";
    private float weight;

    static {
        StringProtoMessage message = new StringProtoMessage();
        DEFAULT_INSTANCE = message;
        GeneratedMessageBase.registerDefaultInstance(StringProtoMessage.class, message);
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase obj) {
        // Code 1 always yields 1, and unhandled codes yield null.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 == 3) {
                    return new StringProtoMessage();
                }
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new StringProtoDefault(DEFAULT_INSTANCE);
            }
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        return (byte) 1;
    }
}
