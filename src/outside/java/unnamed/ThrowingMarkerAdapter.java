/*
 * ErrorHandler whose fail never returns normally: it throws the exception DialogUtils.exceptionFor
 * builds from handler and ignores caughtTypes.
 */
package unnamed;

public final class ThrowingMarkerAdapter implements ErrorHandler {

    /**
     * Class initialisation sets this instance and then runs the static block once.
     */
    public static final ThrowingMarkerAdapter INSTANCE = new ThrowingMarkerAdapter();

    // Builds nested field descriptors; the result is not kept.
    static {
        Class<FieldMarker> innermost = FieldMarker.class;
        Class<FieldMarker> inner = FieldMarker.class;
        // Three FieldMarker levels are nested, each wrapped with the next number.
        Descriptors.build(Descriptors.ofMarker(FieldMarker.class, Descriptors.nestMarker(Descriptors.ofMarker(inner, Descriptors.nestMarker(Descriptors.ofMarker(innermost, new FieldMarkerImpl(1)), 2)), 3)));
    }

    @Override
    public final void fail(final Object handler, final Object caughtTypes) {
        throw DialogUtils.exceptionFor(handler);
    }
}
