/*
 * Message with one repeated field that starts as the shared empty list, built on
 * GeneratedMessageBase. A static default instance is registered when the class loads.
 * dynamicMethod dispatches on an operation code to return that instance, a new message, a
 * ProtoDefault wrapper, schema info or the stored initialized flag.
 */
package unnamed;

public final class DefaultProtoMessage extends GeneratedMessageBase {
    private static final DefaultProtoMessage DEFAULT_INSTANCE;
    private byte memoizedIsInitialized;
    private ProtoList protoFields;

    static {
        DefaultProtoMessage defaultItemProto = new DefaultProtoMessage();
        DEFAULT_INSTANCE = defaultItemProto;
        GeneratedMessageBase.registerDefaultInstance(DefaultProtoMessage.class, defaultItemProto);
    }

    public DefaultProtoMessage() {
        // Starts at 2, which differs from the 0 or 1 that dynamicMethod's fallback branch stores.
        this.memoizedIsInitialized = 2;
        this.protoFields = ProtoEmpty.EMPTY;
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase obj) {
        // Codes are shifted down by one. Code 1 returns the flag, 3 schema info, 4 a new message,
        // 5 the wrapper and 6 the default instance. Any other code, including 2, stores 1 if obj
        // is non-null and 0 otherwise, then returns null.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 == 3) {
                    return new DefaultProtoMessage();
                }
                if (i2 != 4) {
                    if (i2 != 5) {
                        this.memoizedIsInitialized = obj == null ? (byte) 0 : (byte) 1;
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ProtoDefault(DEFAULT_INSTANCE);
            }
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ProtoFieldInfo.class});
        }
        return Byte.valueOf(this.memoizedIsInitialized);
    }
}
