/*
 * Shared ErrorHandler instance whose handle never returns normally: it throws whatever
 * DialogUtils.createException builds from the first argument, and it ignores the second.
 */
package unnamed;

public final class ValidatorHolder implements ErrorHandler {

    public static final ValidatorHolder instance = new ValidatorHolder();

    static {
        // Evaluated for its side effects only; the result is discarded.
        HashCombiner.finish(ProtoRegistry.combine(Marker.class, ProtoRegistry.combineIndex(ProtoRegistry.combine(Marker.class, ProtoRegistry.combineIndex(ProtoRegistry.combine(Marker.class, new ProtoIndex(1)), 2)), 3)));
    }

    @Override
    public final void handle(Object first, Object second) {
        throw DialogUtils.createException(first);
    }
}
