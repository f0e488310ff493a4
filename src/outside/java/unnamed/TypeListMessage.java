/*
 * Protobuf message with a single repeated field. Its default instance is registered on class load.
 * dynamicMethod hands that instance, new copies, a MessageBuilder and the encoded info to the base
 * class.
 */
package unnamed;

/** Protobuf-Nachricht mit einer Liste von {@link TypeEntryMessage}. */
public final class TypeListMessage extends GeneratedMessageBase {
    /**
     * Begins as the shared empty list, so reads on a fresh message see no entries.
     */
    private RandomAccessList zbd = EmptyProtoList.EMPTY;

    private static final TypeListMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new TypeListMessage();
        GeneratedMessageBase.registerDefaultInstance(TypeListMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public Object dynamicMethod(int i, GeneratedMessageBase generatedMessageBase) {
        // Keyed by i minus one; case 2 lists TypeEntryMessage.class as the element type, and any
        // value other than 0, 2, 3, 4 or 5 returns null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", TypeEntryMessage.class};
                TypeListMessage defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance,"",objArr);
            case 3:
                return new TypeListMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
