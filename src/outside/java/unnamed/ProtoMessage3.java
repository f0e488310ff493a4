/*
 * Message with one list field, built on GeneratedMessageBase. Its dynamicMethod answers the base
 * class's requests by index, returning the initialization flag, schema info, a new instance, a
 * builder or the shared default instance.
 */
package unnamed;

public final class ProtoMessage3 extends GeneratedMessageBase {
    private static final ProtoMessage3 DEFAULT_INSTANCE;
    /**
     * Every instance starts with the shared empty list.
     */
    private ProtoList fields = EmptyProtoList.INSTANCE;

    static {
        ProtoMessage3 defaultInstance = new ProtoMessage3();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(ProtoMessage3.class, defaultInstance);
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int i, GeneratedMessageBase generatedMessageBase) {
        // After subtracting 1, index 0 returns the initialized flag 1, 2 the schema, 3 a new
        // message, 4 a builder wrapper and 5 the default. Index 1 and all others return null.
        int methodIndex = i - 1;
        if (methodIndex != 0) {
            if (methodIndex != 2) {
                if (methodIndex != 3) {
                    if (methodIndex != 4) {
                        if (methodIndex != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new ProtoWrapper2(DEFAULT_INSTANCE);
                }
                return new ProtoMessage3();
            }
            return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ProtoFieldType.class});
        }
        return (byte) 1;
    }
}
