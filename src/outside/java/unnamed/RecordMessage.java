/*
 * Protobuf message with one Object field, four int fields and one list field. The default instance
 * is registered on class load. dynamicMethod supplies it, new instances, a MessageBuilder and the
 * encoded info to the base class.
 */
package unnamed;

public final class RecordMessage extends GeneratedMessageBase {
    private Object zbe;
    private int zbf;
    private int zbg;
    private int zbh;
    private int zbd = 0;
    /**
     * Starts empty through the shared EmptyProtoList.EMPTY instead of null.
     */
    private RandomAccessList zbi = EmptyProtoList.EMPTY;

    private static final RecordMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new RecordMessage();
        GeneratedMessageBase.registerDefaultInstance(RecordMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public Object dynamicMethod(int i, GeneratedMessageBase generatedMessageBase) {
        // Keyed by i minus one, so i = 6 returns DEFAULT_INSTANCE. The info array in case 2 names
        // RecordEntryMessage and NestedMessage as nested types; codes outside 0 and 2 to 5 give
        // null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", "", "", RecordEntryMessage.class, "", "", NestedMessage.class, ""};
                RecordMessage defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance,"",objArr);
            case 3:
                return new RecordMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
