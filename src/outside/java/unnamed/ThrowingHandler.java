/*
 * Shared xw0 instance whose a always throws the exception DialogUtils.failure builds for the given
 * value; the sink argument is never used.
 */
package unnamed;

public final class ThrowingHandler implements xw0 {
    public static final ThrowingHandler INSTANCE = new ThrowingHandler();

    static {
        xo0.w(xo0.m(hh2.class, xo0.p(xo0.m(hh2.class, xo0.p(xo0.m(hh2.class, xo0.p(xo0.m(hh2.class, new tg2(1)), 2)), 3)), 4)));
    }

    @Override
    public final void a(Object value, Object sink) {
        throw DialogUtils.failure(value);
    }
}
