/*
 * Message class with one int and two double fields, registered with ProtoMessage through a default
 * instance built at class load.
 */
package unnamed;

public final class SampleMessage extends ProtoMessage {
    private static final SampleMessage DEFAULT_INSTANCE;
    // Field names are resolved reflectively by the message schema.
    private int zbd;
    private double zbe;
    private double zbf;

    static {
        SampleMessage sampleMessage = new SampleMessage();
        DEFAULT_INSTANCE = sampleMessage;
        ProtoMessage.registerDefaultInstance(SampleMessage.class, sampleMessage);
    }

    @Override
    public final Object dynamicMethod(int i, ProtoMessage protoMessage) {
        // The code is shifted down by one, so 1 returns the byte 1, 3 the schema info, 4 a new
        // instance, 5 a builder and 6 the default; 2 and any other code return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"", "", ""};
                return new MessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SampleMessage();
            case 4:
                return new SampleMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
