/*
 * Subclass that passes its name and a fixed 0 to its parent constructor.
 */
package unnamed;

public final class NamedItem extends NoWhenBranchException {
    public NamedItem(String name) {
        super(name, 0);
    }
}
