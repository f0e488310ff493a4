/*
 * Message type on GeneratedMessageBase holding a float, two ints and a bit field. One default
 * instance is created and registered when the class loads, and dynamicMethod serves instances and
 * metadata by operation number.
 */
package unnamed;

public final class ProtoProgress
        extends GeneratedMessageBase {
    private static final ProtoProgress DEFAULT_INSTANCE;
    /**
     * New instances start at 1.0F here and with frameCount at -1, not zero, and the registered
     * default carries these values too.
     */
    private float currentProgress = 1.0F;
    private int frameIndex;
    private int frameCount = -1;
    private int bitField;

    static {
        ProtoProgress defaultInstance = new ProtoProgress();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(ProtoProgress.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int n, GeneratedMessageBase generatedMessageBase) {
        // Offset by one: n = 1 returns byte 1, n = 3 message info, n = 4 a new instance, n = 5 a
        // ProtoWrapper on the default, n = 6 the default; n = 2 and all others return null.
        switch (n - 1) {
            default: {
                return null;
            }
            case 4: {
                return new ProtoWrapper(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 3: {
                return new ProtoProgress();
            }
            case 2: {
                Object[] objectArray = new Object[]{"", "", "", ""};
                ProtoProgress defaultInstance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(defaultInstance, "", objectArray);
            }
            case 0: 
        }
        return (byte)1;
    }
}
