/*
 * Message type whose behaviour is reached through dispatchMethod, keyed by an operation number,
 * with one shared default instance registered when the class loads.
 */
package unnamed;

public final class SyncSettingsMessage extends GeneratedMessageBase {
    private static final SyncSettingsMessage DEFAULT_INSTANCE;
    private int zbd;
    private SettingsEntry zbe;
    private StatusEntry zbf;
    private TimingEntry zbg;

    @Override
    public final Object dispatchMethod(int op, GeneratedMessageBase instance) {
        // Operations are numbered from 1: op 1 gives byte 1, op 3 the message schema, op 4 a new
        // empty message, op 5 a builder and op 6 the default instance. Any other value gives null.
        switch (op - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new SyncSettingsMessage();
            case 4:
                return new ProtoWrapper2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        SyncSettingsMessage defaultInstance = new SyncSettingsMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(SyncSettingsMessage.class, defaultInstance);
    }
}
