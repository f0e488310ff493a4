package unnamed;

public final class ActionCallbacks implements ErrorHandler {
    public static final ActionCallbacks instance = new ActionCallbacks();

    static {
        // Evaluated for its side effects only; the result is discarded.
        HashCombiner.finish(HashCombiner.combine(ProtoType.class, HashCombiner.combineIndex(HashCombiner.combine(ProtoType.class, new KeyStub(1)), 2)));
    }

    @Override
    public final void handle(Object first, Object second) {
        // Always throws the exception built from first. second is ignored.
        throw DialogUtils.createException(first);
    }
}
