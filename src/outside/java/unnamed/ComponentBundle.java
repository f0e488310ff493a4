/*
 * Copies the three slots of a ComponentTriple into typed final fields, casting each one; a slot of
 * the wrong type throws ClassCastException during construction.
 */
package unnamed;

public final class ComponentBundle {

    public final PrimaryPart first;
    public final SecondaryPart second;
    public final TertiaryPart third;

    public ComponentBundle(ComponentTriple source) {
        this.first = (PrimaryPart) source.first;
        this.second = (SecondaryPart) source.second;
        this.third = (TertiaryPart) source.third;
    }
}
