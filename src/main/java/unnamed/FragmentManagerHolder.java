/*
 * Holds a single FragmentManager reference, fixed at construction and exposed as a final public
 * field.
 */
package unnamed;

public final class FragmentManagerHolder {
    public final androidx.fragment.app.FragmentManager fragmentManager;

    public FragmentManagerHolder(androidx.fragment.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
