/*
 * A generated message with start and end times, a bytes field and a list field, driven by the
 * one-based codes of handleOperation. Code 1 gives the byte 1, and 3 gives layout info that names
 * ProtoListHolder. Code 4 gives a new message, 5 a ProtoWrapper2 builder on the default, and 6 the
 * default itself. Code 2 and any other code give null.
 */
package unnamed;

public final class TimingMessage extends GeneratedMessageBase {

    private static final TimingMessage DEFAULT_INSTANCE;

    private long startTime;
    private long endTime;
    private ProtoBytes counters;
    private RandomAccessList labels;
    
    @Override
    public final Object handleOperation(int operation, GeneratedMessageBase other) {
        int method = operation - 1;
        switch (method) {
            case 0:
                return (byte)1;
                
            case 1:
            default:
                return null;
                
            case 2:
                Object[] args = { "", "", "", "", ProtoListHolder.class };
                TimingMessage defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance, "", args);
                
            case 3:
                TimingMessage msg = new TimingMessage();
                return msg;
                
            case 4:
                ProtoWrapper2 builder = new ProtoWrapper2(DEFAULT_INSTANCE);
                return builder;
                
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public TimingMessage() {
        // Both times stay 0, and the two collections start as shared empty constants rather than
        // null.
        this.counters = ProtoBytes.EMPTY;
        this.labels = EmptyProtoList.EMPTY;
    }

    static { // Class initializer
        // Created and registered at class load; codes 3, 5 and 6 all use this default.
        TimingMessage defaultInstance = new TimingMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefault(TimingMessage.class, defaultInstance);
    }
}
