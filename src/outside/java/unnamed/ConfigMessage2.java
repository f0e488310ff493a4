package unnamed;

/**
 * Generated message with an int, a float, a list and a string field.
 */
public final class ConfigMessage2 extends GeneratedMessageBase {
    private int bitField0;
    private float ratio;
    private String label = "";
    private RandomAccessList items = EmptyProtoList.EMPTY;

    @Override
    public final Object dynamicMethod(int methodToInvoke, GeneratedMessageBase arg) {
        // Operations are numbered from one; the switch works on the zero-based index.
        switch (methodToInvoke - 1) {
            case 5:
                return DEFAULT_INSTANCE;
            case 4:
                return new ConfigMessage2Builder(DEFAULT_INSTANCE);
            case 3:
                return new ConfigMessage2();
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", ""};
                ConfigMessage2 defaultInstance = DEFAULT_INSTANCE;
                String info = "";

                return new EncodedMessageInfo(defaultInstance, info, objects);
        }
        return null;
    }

    private static final ConfigMessage2 DEFAULT_INSTANCE;

    static {
        GeneratedMessageBase.registerDefaultInstance(
                ConfigMessage2.class, DEFAULT_INSTANCE = new ConfigMessage2());
    }
}
