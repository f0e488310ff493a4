/*
 * An error handler whose accept always throws the error DialogUtils.toError builds from its first
 * argument, ignoring the second. The static block runs a HashCombiner chain over ProtoTypeC and a
 * KeyStubA, mixing in 2 and then 3, and does not keep the result.
 */
package unnamed;

public final class ThrowingBiHandler implements ErrorHandler {

    public static final ThrowingBiHandler INSTANCE = new ThrowingBiHandler();

    static {
        HashCombiner.finish(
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
                )
        );
    }

    @Override
    public final void accept(Object th, Object context) {
        throw DialogUtils.toError(th);
    }
}
