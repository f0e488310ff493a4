/*
 * Message type laid out like SyncSettingsMessage, with a registered default instance and an
 * operation switch in dispatchMethod that builds the schema, instances and builders.
 */
package unnamed;

public final class SyncStatusMessage extends GeneratedMessageBase {
    private static final SyncStatusMessage DEFAULT_INSTANCE;
    private ExtrasEntry zbg;
    private HeaderEntry zbf;
    private int zbe;
    private int zbd;

    @Override
    public final Object dispatchMethod(int op, GeneratedMessageBase instance) {
        // Op numbers start at 1. Op 3 yields the schema, which lists EnumVerifiers.STATE_VERIFIER
        // among its objects; op 6 yields the default instance, and unknown ops yield null.
        switch (op - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", EnumVerifiers.STATE_VERIFIER, "", ""});
            case 3:
                return new SyncStatusMessage();
            case 4:
                return new ProtoWrapperB(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        SyncStatusMessage defaultInstance = new SyncStatusMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(SyncStatusMessage.class, defaultInstance);
    }
}
