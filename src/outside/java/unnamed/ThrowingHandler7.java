/*
 * Singleton ErrorHandler whose fail throws what DialogUtils.asException makes of its first
 * argument, ignoring the second. Its static initializer feeds LinkedType through five nested
 * HashCombiner combine and mix rounds, numbered 1 to 5, and discards the result.
 */
package unnamed;

public final class ThrowingHandler7 implements ErrorHandler {
    public static final ThrowingHandler7 INSTANCE = new ThrowingHandler7();

    static {
        Class<LinkedType> innerType = LinkedType.class;
        Class<LinkedType> secondType = LinkedType.class;
        Class<LinkedType> thirdType = LinkedType.class;
        Class<LinkedType> fourthType = LinkedType.class;
        HashCombiner.finish(HashCombiner.combine(LinkedType.class,
                HashCombiner.mix(HashCombiner.combine(fourthType, HashCombiner.mix(HashCombiner.combine(thirdType, HashCombiner.mix(HashCombiner.combine(secondType, HashCombiner.mix(HashCombiner.combine(innerType, new TypeSeed(1)), 2)), 3)), 4)), 5)));
    }

    @Override // unnamed.ErrorHandler
    public final void fail(Object first, Object second) {
        throw DialogUtils.asException(first);
    }
}
