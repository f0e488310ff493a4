/*
 * A singleton error handler whose handle throws the Throwable that DialogUtils.toThrowable makes
 * from the exception, so it never returns normally. After setting INSTANCE, the static initializer
 * hands SharedUtils.build a FieldTag annotation chain eleven levels deep.
 */
package unnamed;

public final class ThrowingDeepestHandler implements ErrorHandler {
    public static final ThrowingDeepestHandler INSTANCE;
    public ThrowingDeepestHandler() {
    }

    @Override
    public final void handle(Object exception, Object coroutine) {
        throw DialogUtils.toThrowable(exception);
    }

    static { // Class initializer
        ThrowingDeepestHandler instance = new ThrowingDeepestHandler();
        INSTANCE = instance;
        // Read from the inside out: FieldTagImpl(1) is wrapped with FieldTag, tagged 2, wrapped
        // again, and so on until tag 11 gets the outermost FieldTag wrapper. Each level goes
        // through FieldDescriptorUtils.
        SharedUtils.build(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                FieldDescriptorUtils.withTag(FieldDescriptorUtils.withAnnotation(FieldTag.class,
                new FieldTagImpl(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)));
    }
}
