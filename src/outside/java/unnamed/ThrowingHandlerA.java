/*
 * Singleton ErrorHandler whose fail throws the exception DialogUtils builds from the first
 * argument and ignores the second; class initialization registers one MarkerAnnotation binding.
 */
package unnamed;

public final class ThrowingHandlerA implements ErrorHandler {
    public static final ThrowingHandlerA INSTANCE = new ThrowingHandlerA();

    static {
        int INDEX = 1;
        Class TYPE = MarkerAnnotation.class;
        HashCombiner.register(HashCombiner.bind(TYPE, new IndexSpec(INDEX)));
    }

    @Override
    public final void fail(Object first, Object second) {
        throw DialogUtils.toException(first);
    }
}
