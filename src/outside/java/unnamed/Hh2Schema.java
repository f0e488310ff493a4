/*
 * Singleton ErrorHandler whose rejectOperation always throws what DialogUtils.failFor returns. At
 * class load the static block builds a HashCombiner chain over MarkerAnnotation and finishes it.
 */
package unnamed;

public final class Hh2Schema implements ErrorHandler {
    public static final Hh2Schema INSTANCE;

    @Override // unnamed.ErrorHandler
    public final void rejectOperation(Object callbackHandler, Object partitionCache) {
        throw DialogUtils.failFor(callbackHandler);
    }

    static {
        Hh2Schema hh2Schema = new Hh2Schema();
        INSTANCE = hh2Schema;
        HashCombiner.finish(HashCombiner.withSingleClass(MarkerAnnotation.class, new IndexSpec(1)));
    }
}
