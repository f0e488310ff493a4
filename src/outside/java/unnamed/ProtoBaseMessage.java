/*
 * Message class whose static initializer creates and registers one shared default instance.
 * dynamicMethod dispatches on a method code: 1 returns byte 1, 3 returns message info built from
 * the default instance, 4 a new empty message, 5 a builder seeded with the default instance, and 6
 * the default instance itself. Any other code, including 2, returns null.
 */
package unnamed;

public final class ProtoBaseMessage extends GeneratedMessageBase {
    private static final ProtoBaseMessage defaultInstance;
    private EmbeddedMessage config_;
    private int version_;

    static {
        defaultInstance = new ProtoBaseMessage();
        GeneratedMessageBase.registerDefaultInstance(ProtoBaseMessage.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase other) {
        Object result;
        int index = method - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            result = null;
                        } else {
                            result = defaultInstance;
                        }
                    } else {
                        result = new ProtoBaseMessageBuilder(defaultInstance);
                    }
                } else {
                    result = new ProtoBaseMessage();
                }
            } else {
                Object[] objectArr = new Object[]{"", ""};
                result = new EncodedMessageInfo(defaultInstance, "", objectArr);
            }
        } else {
            result = (byte) 1;
        }
        return result;
    }
}
