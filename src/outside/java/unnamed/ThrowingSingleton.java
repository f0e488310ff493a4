/*
 * A shared ErrorHandler whose handle always throws the error Errors.unexpected builds from the
 * value, ignoring context. Loading the class also registers a FieldTag chain.
 */
package unnamed;

public final class ThrowingSingleton implements ErrorHandler {
    public static final ThrowingSingleton INSTANCE = new ThrowingSingleton();

    static {
        Class<FieldTag> tagType = FieldTag.class;
        FieldRegistry.register(AnnotationChains.attach(FieldTag.class, AnnotationChains.withIndex(AnnotationChains.attach(tagType, new FieldTagImpl(1)), 2)));
    }

    @Override // unnamed.ErrorHandler
    public final void handle(Object value, Object context) {
        throw Errors.unexpected(value);
    }
}
