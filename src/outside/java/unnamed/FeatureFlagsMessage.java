/*
 * A message type with a flag, an int level, a list field whose schema names FeatureFlagsEntry, and
 * a float that defaults to 0.2. One default instance is built and registered with
 * GeneratedMessageBase when the class loads. dynamicMethod answers the base class with that
 * instance, new empty messages, builders over the default, or the field schema.
 */
package unnamed;

public final class FeatureFlagsMessage extends GeneratedMessageBase {
    private static final FeatureFlagsMessage DEFAULT_INSTANCE;
    private boolean active_;
    private int level_;
    private RandomAccessList entries_ = EmptyProtoList.EMPTY;
    private float threshold_ = 0.2f;

    static {
        FeatureFlagsMessage featureFlagsMessage = new FeatureFlagsMessage();
        DEFAULT_INSTANCE = featureFlagsMessage;
        GeneratedMessageBase.registerDefaultInstance(FeatureFlagsMessage.class, featureFlagsMessage);
    }

    // Selects by operation: 0 init state, 2 message info, 3 new instance, 4 builder, 5 default instance.
    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int method, GeneratedMessageBase argument) {
        // The incoming code is shifted down by one; method 4 gives operation 3 and a new empty
        // message.
        int operation = method - 1;
        if (operation != 0) {
            if (operation != 2) {
                if (operation != 3) {
                    if (operation != 4) {
                        if (operation != 5) {
                            // Operation 1, and any code not listed, gets null.
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new FeatureFlagsMessageBuilder(DEFAULT_INSTANCE);
                }
                return new FeatureFlagsMessage();
            }
            return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", FeatureFlagsEntry.class});
        }
        // Initialization state 1 is returned boxed as a Byte.
        return (byte) 1;
    }
}
