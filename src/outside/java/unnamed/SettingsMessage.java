/*
 * A message type with an int count, a flag that defaults to true, an int mode, three floats of
 * which the threshold defaults to 0.8, and a list field. One default instance is built and
 * registered with GeneratedMessageBase when the class loads. dynamicMethod answers the base class
 * with that instance, new empty messages, SettingsMessageBuilder objects over the default, or the
 * field schema.
 */
package unnamed;

public final class SettingsMessage extends GeneratedMessageBase {
    private static final SettingsMessage DEFAULT_INSTANCE;
    private int count_;
    private boolean enabled_ = true;
    private int mode_;
    private float ratio_;
    private float threshold_ = 0.8f;
    private float weight_;
    private RandomAccessList items_ = EmptyProtoList.EMPTY;

    static {
        SettingsMessage settingsMessage = new SettingsMessage();
        DEFAULT_INSTANCE = settingsMessage;
        GeneratedMessageBase.registerDefaultInstance(SettingsMessage.class, settingsMessage);
    }

    // Selects by operation: 0 init state, 2 message info, 3 new instance, 4 builder, 5 default instance.
    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int method, GeneratedMessageBase argument) {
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
                    return new SettingsMessageBuilder(DEFAULT_INSTANCE);
                }
                return new SettingsMessage();
            }
            return new EncodedMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ""});
        }
        // Method 1, operation 0, reports initialization state 1 boxed as a Byte.
        return (byte) 1;
    }
}
