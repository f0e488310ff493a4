/*
 * ErrorHandler whose fail never returns normally: it throws the exception that
 * DialogUtils.exceptionFor builds from handler, and it ignores caughtTypes.
 */
package unnamed;

public final class ThrowingAdapter2 implements ErrorHandler {

    /**
     * Class initialisation sets this instance and then runs the static block once.
     */
    public static final ThrowingAdapter2 INSTANCE = new ThrowingAdapter2();

    // Builds nested field descriptors; the result is not kept.
    static {
        Class<FieldTag> innermost = FieldTag.class;
        Class<FieldTag> inner = FieldTag.class;
        Class<FieldTag> outer = FieldTag.class;
        // Four FieldTag levels are nested, each wrapped with the next number.
        Descriptors.build(Descriptors.ofTag(FieldTag.class, Descriptors.nestTag(Descriptors.ofTag(outer, Descriptors.nestTag(Descriptors.ofTag(inner, Descriptors.nestTag(Descriptors.ofTag(innermost, new FieldTagImpl(1)), 2)), 3)), 4)));
    }

    @Override
    public final void fail(final Object handler, final Object caughtTypes) {
        throw DialogUtils.exceptionFor(handler);
    }
}
