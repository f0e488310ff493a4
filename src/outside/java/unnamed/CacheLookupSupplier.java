/*
 * Each get call wraps the stored source and request in a new LookupTask and returns whatever
 * source.guard.runGuarded yields for it.
 */
package unnamed;

public final class CacheLookupSupplier implements ValueSupplier {
    public final LookupRequest request;
    public final LookupSource source;

    public CacheLookupSupplier(LookupRequest request, LookupSource source) {
        this.request = request;
        this.source = source;
    }

    @Override
    public final Object get() {
        return this.source.guard.runGuarded(new LookupTask(this.source, this.request));
    }
}
