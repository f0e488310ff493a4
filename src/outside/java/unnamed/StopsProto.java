/*
 * Protobuf-style message with an Object value, an int kind and a text string, registered with its
 * default instance at class load. dynamicMethod maps op numbers to schema, new instance, builder
 * and default-instance requests.
 */
package unnamed;

public final class StopsProto extends GeneratedMessageBase {
    private static final StopsProto DEFAULT_INSTANCE = new StopsProto();
    private int bitField;
    private Object value;
    private int kind = 0;
    private String text = "";

    static {
        GeneratedMessageBase.registerDefaultInstance(StopsProto.class, DEFAULT_INSTANCE);
    }

    // op selects the generated-message operation (initialization state, schema, new instance, builder, default)
    @Override
    public final Object dynamicMethod(int op, GeneratedMessageBase arg) {
        // Op 3 returns the schema, op 4 a new message, op 5 a builder, and op 6 the default. Op 2
        // and ops above 6 return null.
        int step = op - 1;
        if (step != 0) {
            if (step != 2) {
                if (step != 3) {
                    if (step != 4) {
                        if (step != 5) return null;
                        return DEFAULT_INSTANCE;
                    }
                    return new StopsProtoBuilder(DEFAULT_INSTANCE);
                }
                return new StopsProto();
            }
            Object[] os = {"", "", "", "", ConfigMessage2.class, PickupProto.class, ReferenceProto.class, ContactProto.class};
            StopsProto defaultInstance = DEFAULT_INSTANCE;
            return new EncodedMessageInfo(defaultInstance, "", os);
        }
        // Op 1 always reports 1, because this message keeps no memoized initialization state.
        return (byte) 1;
    }
}
