/*
 * Message type with one shared default instance, registered with GeneratedMessageBase when the
 * class loads; dispatch answers requests by numeric code.
 */
package unnamed;

public final class ConfigProtoMessage extends GeneratedMessageBase {
    private static final ConfigProtoMessage DEFAULT_INSTANCE;
    private int zbd;
    private eg2 zbf;
    private mf2 zbg;
    private RandomAccessList zbe = EmptyProtoList.M;

    static {
        ConfigProtoMessage configProtoMessage = new ConfigProtoMessage();
        DEFAULT_INSTANCE = configProtoMessage;
        GeneratedMessageBase.d(ConfigProtoMessage.class, configProtoMessage);
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dispatch(int i, GeneratedMessageBase generatedMessageBase) {
        // Codes map as follows: 1 returns byte 1; 3 builds an EncodedMessageInfo from the default
        // instance and a field table; 4 returns a new empty message; 5 returns a DelegatingRequest
        // over the default; 6 returns the default itself. Code 2 and any other code return null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            Object[] objArr = {"", "", kg2.class, "", ""};
            ConfigProtoMessage configProtoMessage = DEFAULT_INSTANCE;
            return new EncodedMessageInfo(configProtoMessage, "", objArr);
        } else if (i2 == 3) {
            return new ConfigProtoMessage();
        } else {
            if (i2 == 4) {
                return new DelegatingRequest(DEFAULT_INSTANCE);
            }
            if (i2 != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
    }
}
