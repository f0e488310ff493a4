/*
 * Protobuf-style message with counts, flags, a sub-message, a header, a timestamp, a name, an
 * address and two repeated lists. One default instance is created and registered at class load.
 * dynamicMethod answers the runtime's requests by op number, and getItems exposes the items list.
 */
package unnamed;

public final class OrderDetailsProto extends GeneratedMessage {
    private static final OrderDetailsProto DEFAULT_INSTANCE = new OrderDetailsProto();
    private int bitField;
    private int count;
    private int flags;
    private SubMessage subMessage;
    private int size;
    private int version;
    private Header header;
    private long timestamp;
    /**
     * Starts at 2 and is returned unchanged by op 1 until an unlisted op overwrites it.
     */
    private byte memoizedInit = 2;
    private String name = "";
    private RandomAccessList items = EmptyProtoList.INSTANCE;
    private String address = "";
    /**
     * Initialized to the same empty list object as items.
     */
    private RandomAccessList notes = items;

    static {
        GeneratedMessageBase.registerDefaultInstance(OrderDetailsProto.class, DEFAULT_INSTANCE);
    }

    public static OrderDetailsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // op selects the generated-message operation (initialization state, schema, new instance, builder, default)
    @Override
    public final Object dynamicMethod(int op, GeneratedMessageBase arg) {
        // Op 1 returns memoizedInit, op 3 the schema info, op 4 a new message, op 5 a builder, and
        // op 6 the default. Any other op, such as 2, stores 1 in memoizedInit when arg is
        // non-null, or 0 otherwise, and returns null.
        int step = op - 1;
        if (step != 0) {
            if (step != 2) {
                if (step != 3) {
                    if (step != 4) {
                        if (step != 5) {
                            memoizedInit = arg == null ? (byte) 0 : (byte) 1;
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new ProtoBuilder(DEFAULT_INSTANCE);
                }
                return new OrderDetailsProto();
            }
            Object[] os = {"", "", "", "", "", "", "", "", OrderItemProto.class, "", "", "", ""};
            OrderDetailsProto defaultInstance = DEFAULT_INSTANCE;
            return new EncodedMessageInfo(defaultInstance, "", os);
        }
        return this.memoizedInit;
    }

    public final RandomAccessList getItems() {
        return this.items;
    }
}
