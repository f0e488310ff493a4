/*
 * Message class with a registered default instance and a memoized initialization byte.
 * dynamicMethod dispatches on a method code: 1 returns the byte, 3 message info, 4 a new message,
 * 5 a builder seeded with the default instance, and 6 the default instance.
 */
package unnamed;

public final class ProtoMessageFlags extends GeneratedMessage {
    private static final ProtoMessageFlags defaultInstance;
    private int bitField0_;
    private boolean enabled_;
    private byte memoizedIsInitialized;

    static {
        defaultInstance = new ProtoMessageFlags();
        GeneratedMessageBase.registerDefaultInstance(ProtoMessageFlags.class, defaultInstance);
    }

    public ProtoMessageFlags() {
        super();
        // Starts at 2, a value distinct from the 0 and 1 that dynamicMethod stores later.
        this.memoizedIsInitialized = 2;
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase generatedMessageBase) {
        Object obj1;
        int index = i - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            // Any unmatched code, including 2, stores 1 when another message is
                            // passed and 0 when it is null, then returns null.
                            this.memoizedIsInitialized = generatedMessageBase == null ? (byte) 0 : (byte) 1;
                            obj1 = null;
                        } else {
                            obj1 = defaultInstance;
                        }
                    } else {
                        obj1 = new ProtoMessageFlagsBuilder(defaultInstance);
                    }
                } else {
                    obj1 = new ProtoMessageFlags();
                }
            } else {
                Object[] objects = new Object[]{"", ""};
                obj1 = new EncodedMessageInfo(defaultInstance, "", objects);
            }
        } else {
            obj1 = this.memoizedIsInitialized;
        }
        return obj1;
    }
}
