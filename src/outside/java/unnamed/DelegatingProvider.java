/*
 * get() forwards to the volatile delegate, which must be set before the first call.
 */
package unnamed;

public final class DelegatingProvider implements ValueProvider {
    public ProviderSource factory;
    public volatile ValueProvider delegate;

    @Override // unnamed.ValueProvider
    public final Object get() {
        return this.delegate.get();
    }
}
