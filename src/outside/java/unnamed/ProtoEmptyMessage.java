/*
 * Generated message type registered at class load with its shared default instance. dynamicMethod
 * answers requests by number: after subtracting 1, 0 returns byte 1, 2 message info, 3 a new
 * instance, 4 a builder on the default, 5 the default itself, and anything else null.
 */
package unnamed;

public final class ProtoEmptyMessage extends GeneratedMessageBase {
    private static final ProtoEmptyMessage DEFAULT_INSTANCE;
    private int bitField0;
    private int bitField1;
    private int bitField2;

    static {
        ProtoEmptyMessage protoEmptyMessage = new ProtoEmptyMessage();
        DEFAULT_INSTANCE = protoEmptyMessage;
        GeneratedMessageBase.registerDefaultInstance(ProtoEmptyMessage.class, protoEmptyMessage);
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int i, GeneratedMessageBase prototypeMessage) {
        // Example: i = 6 gives i2 = 5 and returns DEFAULT_INSTANCE. i = 2 gives 1, which matches
        // no case and returns null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            if (i2 == 3) {
                return new ProtoEmptyMessage();
            }
            if (i2 == 4) {
                return new ProtoEmptyMessageBuilder(DEFAULT_INSTANCE);
            }
            if (i2 != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
        return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
    }
}
