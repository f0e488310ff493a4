/*
 * Message type whose dynamicMethod answers numbered requests, several of them from a shared
 * default instance created once at class load.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageBase {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int flags;
    private int kind;
    private int size;
    private int version = 1;
    private int step_ = 1;

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase generateBase) {
        // i is shifted by one: 1 gives the byte 1, 3 gives the message info built on the default
        // instance, 4 a fresh instance, 5 a ProtoDefault over the default and 6 the default
        // itself; 2 and any other value give null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", "", "", "", ""};
                ProtoMessage protoMessage = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(protoMessage, "", objArr);
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoDefault(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    static {
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.d(ProtoMessage.class, defaultInstance);
    }
}
