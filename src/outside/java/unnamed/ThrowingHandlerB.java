/*
 * Singleton ErrorHandler whose fail throws the exception DialogUtils builds from the first
 * argument and ignores the second.
 */
package unnamed;

public final class ThrowingHandlerB implements ErrorHandler {
    public static final ThrowingHandlerB INSTANCE = new ThrowingHandlerB();

    static {
        int INDEX = 1;
        int ID = 2;
        int ID2 = 3;
        Class TYPE = MarkerAnnotation.class;
        // Runs once when the class initializes: registers a MarkerAnnotation binding nested three
        // deep, chained with 2 and then 3.
        HashCombiner.register(HashCombiner.bind(TYPE, 
                HashCombiner.chain(HashCombiner.bind(TYPE, 
                HashCombiner.chain(HashCombiner.bind(TYPE, new IndexSpec(INDEX)), ID)), 
                ID2)));
    }

    @Override
    public final void fail(Object first, Object second) {
        throw DialogUtils.toException(first);
    }
}
