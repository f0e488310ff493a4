/*
 * Registers MarkerAnnotation with IndexSpec(1) in HashCombiner when the class initialises; reject
 * always throws the result of DialogUtils.unsupported(model).
 */
package unnamed;

public final class MarkerConverterRegistrar implements ErrorHandler {
    public static final MarkerConverterRegistrar INSTANCE = new MarkerConverterRegistrar();

    static {
        HashCombiner.register(
                HashCombiner.entry(MarkerAnnotation.class, new IndexSpec(1)));
    }

    @Override
    public final void reject(Object model, Object viewId) {
        throw DialogUtils.unsupported(model);
    }
}
