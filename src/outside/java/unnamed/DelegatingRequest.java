/*
 * Final subclass that passes its delegate straight to DelegatingBase and adds no behaviour.
 */
package unnamed;

public final class DelegatingRequest extends DelegatingBase {
    public DelegatingRequest(Delegate delegate) {
        super(delegate);
    }
}
