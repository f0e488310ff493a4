/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.createError builds from the
 * key; loading the class registers with HashCombiner a MarkerAnnotation entry wrapping
 * repeat(entry, 2) of an IndexSpec(1) entry.
 */
package unnamed;

public final class RegistrationHolder implements ErrorHandler {

    public static final RegistrationHolder INSTANCE = new RegistrationHolder();

    @Override
    public void handle(Object key, Object value) {
        throw DialogUtils.createError(key);
    }

    static {
        Class<MarkerAnnotation> type = MarkerAnnotation.class;
        HashCombiner.register(HashCombiner.entry(MarkerAnnotation.class, HashCombiner.repeat(HashCombiner.entry(type, new IndexSpec(1)),2)));
    }
}
