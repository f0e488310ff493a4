/*
 * Callable reference whose execute() casts the receiver to OnBackPressedHelper, calls
 * updateEnabledCallbacks2 on it and returns Unit. Both switch branches do the same thing, so mode
 * never changes the outcome.
 */
package unnamed;

public final class ClosableTask extends FunctionReferenceBase implements ResultSupplier {
    public final int mode;

    public ClosableTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra, int mode) {
        super(arity, receiver, owner, name, signature, flags, extra);
        this.mode = mode;
    }

    @Override
    public final Object execute() {
        switch (mode) {
            case 0:
                ((OnBackPressedHelper) this.receiver).updateEnabledCallbacks2();
                return Unit.INSTANCE;
            default:
                ((OnBackPressedHelper) this.receiver).updateEnabledCallbacks2();
                return Unit.INSTANCE;
        }
    }
}
