/*
 * A message type with a single list field whose schema names TypedConfigValue. One default
 * instance is built and registered with GeneratedMessageBase when the class loads. dynamicMethod
 * hands out that instance, fresh empty messages, TypedConfigMessageBuilder objects over the
 * default, or the schema info, and returns null for codes it does not handle.
 */
package unnamed;

public final class TypedConfigMessage extends GeneratedMessageBase {
    private static final TypedConfigMessage DEFAULT_INSTANCE;
    private RandomAccessList value_ = EmptyProtoList.EMPTY;

    static {
        TypedConfigMessage typedConfigMessage = new TypedConfigMessage();
        DEFAULT_INSTANCE = typedConfigMessage;
        GeneratedMessageBase.registerDefaultInstance(TypedConfigMessage.class, typedConfigMessage);
    }

    // Selects by operation: 0 init state, 2 message info, 3 new instance, 4 builder, 5 default instance.
    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int method, GeneratedMessageBase argument) {
        int operation = method - 1;
        if (operation != 0) {
            if (operation != 2) {
                if (operation != 3) {
                    if (operation != 4) {
                        if (operation != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new TypedConfigMessageBuilder(DEFAULT_INSTANCE);
                }
                return new TypedConfigMessage();
            }
            return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", TypedConfigValue.class});
        }
        // Operation 0 reports initialization state 1 boxed as a Byte.
        return (byte) 1;
    }
}
