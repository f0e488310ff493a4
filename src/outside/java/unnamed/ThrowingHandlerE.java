/*
 * Singleton ErrorHandler whose fail throws the exception DialogUtils builds from the first
 * argument and ignores the second.
 */
package unnamed;

public final class ThrowingHandlerE implements ErrorHandler {
    public static final ThrowingHandlerE INSTANCE = new ThrowingHandlerE();

    static {
        int INDEX = 1;
        int ID = 2;
        Class TYPE = MarkerAnnotation.class;
        // Registers a MarkerAnnotation binding nested two deep with chain value 2, once when the
        // class initializes.
        HashCombiner.register(HashCombiner.bind(TYPE, 
                HashCombiner.chain(HashCombiner.bind(TYPE, new IndexSpec(INDEX)), ID)));
    }

    @Override
    public final void fail(Object first, Object second) {
        throw DialogUtils.toException(first);
    }
}
