/*
 * Protobuf message holding one repeated field. It is registered once through its default instance,
 * and dynamicMethod serves instances, info and a ClassListBuilder to the base class on request.
 */
package unnamed;

/** Protobuf-Nachricht mit einer Liste von {@link ClassEntryMessage}. */
public final class ClassListMessage extends GeneratedMessageBase {
    /**
     * Starts as the shared EmptyProtoList.EMPTY, so a fresh message has an empty list, not null.
     */
    private RandomAccessList zbd = EmptyProtoList.EMPTY;

    private static final ClassListMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ClassListMessage();
        GeneratedMessageBase.registerDefaultInstance(ClassListMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public Object dynamicMethod(int i, GeneratedMessageBase generatedMessageBase) {
        // Keyed by i minus one: case 3 returns a new message, case 4 a ClassListBuilder around the
        // default, and case 5 the default itself. The info in case 2 names ClassEntryMessage.class
        // as the list element; unmatched values give null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", ClassEntryMessage.class};
                ClassListMessage defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance,"",objArr);
            case 3:
                return new ClassListMessage();
            case 4:
                return new ClassListBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
