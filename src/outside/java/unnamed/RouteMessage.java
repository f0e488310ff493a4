/*
 * A generated message with a version, name, label, payload and bytes field, driven through
 * handleOperation. Operation 1 returns the byte 1, and 3 returns layout info that names
 * PrimaryPayload and SecondaryPayload. Operation 4 returns a fresh instance, 5 a builder over the
 * default, and 6 the shared default. Operation 2 and unknown codes return null.
 */
package unnamed;

public final class RouteMessage extends GeneratedMessageBase {
    private static final RouteMessage DEFAULT_INSTANCE;
    private int bitField0;
    private int version;
    private String name;
    private String label;
    private Object payload;
    private ProtoBytes items;

    @Override
    public final Object handleOperation(int operation, GeneratedMessageBase other) {
        // Codes are one-based, so operation 4 becomes method 3 and yields a new RouteMessage.
        int method = operation - 1;
        switch (method) {
            case 0:
                return (byte)1;
            case 1:
            default:
                return null;
            case 2:
                Object[] args = { "", "", "", "", "", PrimaryPayload.class, SecondaryPayload.class, "" };
                RouteMessage instance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(instance, "", args);
            case 3:
                RouteMessage msg = new RouteMessage();
                return msg;
            case 4:
                MessageBuilder builder = new MessageBuilder(DEFAULT_INSTANCE);
                return builder;
            case 5:
                RouteMessage defaultInstance = DEFAULT_INSTANCE;
                return defaultInstance;
        }
    }

    public RouteMessage() {
        version = 0;
        name = "";
        label = "";
        items = ProtoBytes.EMPTY;
    }

    static { // Class initializer
        // Built and registered when the class loads; operations 3, 5 and 6 all rely on this
        // instance.
        RouteMessage message = new RouteMessage();
        DEFAULT_INSTANCE = message;
        GeneratedMessageBase.registerDefault(RouteMessage.class, message);
    }
}
