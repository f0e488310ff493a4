/*
 * Singleton ErrorHandler whose fail throws the exception DialogUtils builds from the first
 * argument and ignores the second.
 */
package unnamed;

public final class ThrowingHandlerD implements ErrorHandler {
    public static final ThrowingHandlerD INSTANCE = new ThrowingHandlerD();

    static {
        int INDEX = 1;
        int ID = 2;
        int ID2 = 3;
        Class TYPE = ProtoTypeC.class;
        // Uses bindAlt and chainAlt for ProtoTypeC around a KeyStubA, nested three deep with 2 and
        // then 3, and registers it once at class initialization.
        HashCombiner.register(HashCombiner.bindAlt(TYPE, 
                HashCombiner.chainAlt(HashCombiner.bindAlt(TYPE, 
                HashCombiner.chainAlt(HashCombiner.bindAlt(TYPE, new KeyStubA(INDEX)), ID)), 
                ID2)));
    }

    @Override
    public final void fail(Object first, Object second) {
        throw DialogUtils.toException(first);
    }
}
