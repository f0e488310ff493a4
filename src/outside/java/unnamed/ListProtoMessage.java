/*
 * Message with two repeated fields, items and values, both starting as the shared empty list. A
 * default instance is registered when the class loads, and dynamicMethod answers each operation
 * code.
 */
package unnamed;

public final class ListProtoMessage extends GeneratedMessageBase {
    private static final ListProtoMessage DEFAULT_INSTANCE;
    private ProtoList items;
    private ProtoList values;

    static {
        ListProtoMessage message = new ListProtoMessage();
        DEFAULT_INSTANCE = message;
        GeneratedMessageBase.registerDefaultInstance(ListProtoMessage.class, message);
    }

    public ListProtoMessage() {
        // Both fields point to the same empty-list constant rather than to separate lists.
        ProtoList emptyList = ProtoEmpty.EMPTY;
        this.items = emptyList;
        this.values = emptyList;
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase obj) {
        // Code 1 returns 1, 3 schema info naming ItemMessage and ItemMessage2, 4 a new message, 5
        // a ProtoWrapper2 and 6 the default instance; any other code returns null.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 == 3) {
                    return new ListProtoMessage();
                }
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ProtoWrapper2(DEFAULT_INSTANCE);
            }
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ItemMessage.class, "", ItemMessage2.class});
        }
        return (byte) 1;
    }
}
