/*
 * ErrorHandler whose fail never returns normally: it throws the exception DialogUtils.exceptionFor
 * builds from handler, ignoring caughtTypes.
 */
package unnamed;

public final class ThrowingSimpleAdapter implements ErrorHandler {

    /**
     * Class initialisation sets this instance and then runs the static block once.
     */
    public static final ThrowingSimpleAdapter INSTANCE = new ThrowingSimpleAdapter();

    // Builds nested field descriptors; the result is not kept.
    static {
        Class<FieldTag> innermost = FieldTag.class;
        Class<FieldTag> inner = FieldTag.class;
        // Three FieldTag levels are nested, each wrapped with the next number.
        Descriptors.build(Descriptors.ofTag(FieldTag.class, Descriptors.nestTag(Descriptors.ofTag(inner, Descriptors.nestTag(Descriptors.ofTag(innermost, new FieldTagImpl(1)), 2)), 3)));
    }

    @Override
    public final void fail(final Object handler, final Object caughtTypes) {
        throw DialogUtils.exceptionFor(handler);
    }
}
