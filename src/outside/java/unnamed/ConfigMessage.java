/*
 * Message class holding two list fields, whose single default instance is created and registered
 * with ProtoMessage at class load. dynamicMethod answers runtime requests by code: a constant
 * byte, null, schema info naming ConfigEntry as an element type, a new instance, a builder over
 * the default, or the default itself.
 */
package unnamed;

public final class ConfigMessage extends ProtoMessage {
    private static final ConfigMessage DEFAULT_INSTANCE;
    // Field names are resolved reflectively by the message schema.
    private ProtoList zbd = EmptyProtoList.EMPTY;
    private ProtoList zbe;

    static {
        ConfigMessage configMessage = new ConfigMessage();
        DEFAULT_INSTANCE = configMessage;
        ProtoMessage.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    public ConfigMessage() {
        ProtoList protoList = this.zbd;
        // zbe begins as the very same list object that zbd holds, the shared empty list.
        this.zbe = protoList;
    }

    @Override
    public final Object dynamicMethod(int i, ProtoMessage protoMessage) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"", ConfigEntry.class, ""};
                return new MessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
