/*
 * Shared xw0 instance whose a never returns normally; it throws the failure DialogUtils.failure
 * builds from the value and ignores the sink.
 */
package unnamed;

public final class SingletonThrower implements xw0 {
    public static final SingletonThrower INSTANCE = new SingletonThrower();

    static {
        xo0.w(xo0.n(jh2.class, xo0.q(xo0.n(jh2.class, xo0.q(xo0.n(jh2.class, new vg2(1)), 2)), 3)));
    }

    @Override
    public final void a(Object value, Object sink) {
        throw DialogUtils.failure(value);
    }
}
