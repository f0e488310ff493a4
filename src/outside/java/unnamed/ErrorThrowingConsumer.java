/*
 * Consumer whose accept never returns normally: it throws whatever Errors.propagate produces for
 * the first argument and ignores the second. Loading the class once builds a nested EncodedField
 * descriptor tagged 1, 2 and 3.
 */
package unnamed;

public final class ErrorThrowingConsumer implements ObjectBiConsumer {
    public static final ErrorThrowingConsumer INSTANCE = new ErrorThrowingConsumer();

    static {
        Class<EncodedField> fieldClass = EncodedField.class;
        Class<EncodedField> fieldClass2 = EncodedField.class;
        Descriptors.build(Descriptors.of(EncodedField.class, Descriptors.withTag(Descriptors.of(fieldClass2, Descriptors.withTag(Descriptors.of(fieldClass, new FieldTag(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object object, Object context) {
        throw Errors.propagate(object);
    }
}
