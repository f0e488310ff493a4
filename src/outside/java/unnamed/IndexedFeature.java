/*
 * Binding on a registry and scope that also carries a fixed integer index.
 */
package unnamed;

public final class IndexedFeature extends BindingBase {

    public final int index;

    public IndexedFeature(final Registry registry, final Scope scope, final int index) {
        super(registry, scope);
        this.index = index;
    }
}
