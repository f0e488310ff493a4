/*
 * An error handler whose accept ignores its second argument and always throws the error
 * DialogUtils.toError builds from its first. Class loading runs a nested HashCombiner chain in a
 * static block.
 */
package unnamed;

public final class ThrowingErrorHandler2 implements ErrorHandler {

    public static final ThrowingErrorHandler2 INSTANCE = new ThrowingErrorHandler2();

    static {
        // Evaluation runs from the innermost call outward: combine with KeyStubA(1), then mix 2,
        // combine, mix 3, and so on up to mix 5, then one last combine and finish. The returned
        // value is not stored, so only effects inside these calls, if any, remain.
        HashCombiner.finish(
                HashCombiner.combine(
                        ProtoTypeC.class,
                        HashCombiner.mix(
                                HashCombiner.combine(
                                        ProtoTypeC.class,
                                        HashCombiner.mix(
                                                HashCombiner.combine(
                                                        ProtoTypeC.class,
                                                        HashCombiner.mix(
                                                                HashCombiner.combine(
                                                                        ProtoTypeC.class,
                                                                        HashCombiner.mix(
                                                                                HashCombiner.combine(ProtoTypeC.class, new KeyStubA(1)),
                                                                                2
                                                                        )
                                                                ),
                                                                3
                                                        )
                                                ),
                                                4
                                        )
                                ),
                                5
                        )
                )
        );
    }

    @Override
    public final void accept(Object key, Object defaultValue) {
        // Only the first argument is used; the second never affects the thrown error.
        throw DialogUtils.toError(key);
    }
}
