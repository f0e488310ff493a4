/*
 * Singleton error handler whose handle always throws the error that DialogUtils.createError builds
 * from the value, so it never returns normally.
 */
package unnamed;

public final class ThrowingCallback implements ErrorHandler {

    public static final ThrowingCallback INSTANCE = new ThrowingCallback();

    static {
        Class<FieldTag> tagType = FieldTag.class;
        DescriptorBuilders.build(DescriptorBuilders.withProperty(FieldTag.class,
                DescriptorBuilders.withTag(DescriptorBuilders.withProperty(tagType, new FieldTagValue(1)), 2)));
    }

    @Override
    public final void handle(Object value, Object target) {
        throw DialogUtils.createError(value);
    }
}
