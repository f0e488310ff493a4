package unnamed;

/**
 * Handler that always throws for the object it is given.
 */
public final class TypeRegistrar implements ErrorHandler {
    static {
        HashCombiner.register(HashCombiner.pair(MarkerAnnotation.class, new IndexSpec(1)));
    }

    public static final TypeRegistrar INSTANCE = new TypeRegistrar();

    @Override
    public final void handle(Object codec, Object value) {
        throw DialogUtils.createException(codec);
    }
}
