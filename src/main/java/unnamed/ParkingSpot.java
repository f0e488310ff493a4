/*
 * Holds one parking place: its position, name, kind, amenity flags, and two mutable route values,
 * the distance ahead and the ETA in seconds. getKindLabel turns the kind into a label through
 * Strings.translate. equals, hashCode and toString each use all ten fields, so two spots are equal
 * only if every field matches.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ParkingSpot {
    /**
     * Picks the label by the enum's ordinal, not its name, so reordering the ParkingType constants
     * changes the label each kind gets. For example, ordinal 0 gives "LKW-Parkplatz" and ordinal 3
     * gives "Rastplatz".
     */
    public final String getKindLabel() {
        String label;
        switch (this.kind.ordinal()) {
            case 0:
                label = Strings.translate("LKW-Parkplatz");
                break;
            case 1:
                label = Strings.translate("Autohof");
                break;
            case 2:
                label = Strings.translate("Rastst\u00e4tte");
                break;
            case 3:
                label = Strings.translate("Rastplatz");
                break;
            // Reached only if ParkingType has a constant past ordinal 3. In that case the call
            // throws instead of returning null.
            default:
                throw new NoWhenBranchMatchedException();
        }

        return label;
    }

    /**
     * foodOpen and etaSeconds are appended straight after hasFood and distanceAhead with no
     * separator. For example, hasFood true with foodOpen null prints "food=truenull".
     */
    public String toString() {
        return "Spot(pos=" + this.position + ", name=" + this.name + ", kind=" + this.kind + ", hgvSpaces=" + this.hgvSpaces + ", toilets=" + this.hasToilets + ", shower=" + this.hasShower + ", food=" + this.hasFood + "" + this.foodOpen + ", ahead=" + this.distanceAhead + "" + this.etaSeconds + ")";
    }

    /**
     * Folds all fields in declaration order with a multiplier of 31, and a null hgvSpaces,
     * foodOpen or etaSeconds adds 0. Because distanceAhead and etaSeconds can be reassigned,
     * changing them on a spot held in a hash-based collection changes its hash while it is stored.
     */
    public int hashCode() {
        int nameHash = (this.position.hashCode() * 31 + this.name.hashCode()) * 31;
        int kindHash = (this.kind.hashCode() + nameHash) * 31;
        Integer hgvSpaces = this.hgvSpaces;
        int flagsHash = ((((kindHash + (hgvSpaces == null ? 0 : hgvSpaces.hashCode())) * 31 + Boolean.hashCode(this.hasToilets)) * 31 + Boolean.hashCode(this.hasShower)) * 31 + Boolean.hashCode(this.hasFood)) * 31;
        Boolean foodOpen = this.foodOpen;
        int foodHash = (flagsHash + (foodOpen == null ? 0 : foodOpen.hashCode())) * 31;
        int aheadHash = (foodHash + Double.hashCode(this.distanceAhead)) * 31;
        Double etaSeconds = this.etaSeconds;
        return aheadHash + (etaSeconds != null ? etaSeconds.hashCode() : 0);
    }

    /**
     * Compares the same ten fields as hashCode, starting with a reference check.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ParkingSpot)) {
            return false;
        } else {
            ParkingSpot spot = (ParkingSpot)other;
            if (!Intrinsics.areEqual(this.position, spot.position)) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, spot.name)) {
                return false;
            } else if (this.kind != spot.kind) {
                return false;
            } else if (!Intrinsics.areEqual(this.hgvSpaces, spot.hgvSpaces)) {
                return false;
            } else if (this.hasToilets != spot.hasToilets) {
                return false;
            } else if (this.hasShower != spot.hasShower) {
                return false;
            } else if (this.hasFood != spot.hasFood) {
                return false;
            } else if (!Intrinsics.areEqual(this.foodOpen, spot.foodOpen)) {
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // is consistent with Double.hashCode above.
                return false;
            } else if (Double.compare(this.distanceAhead, spot.distanceAhead) != 0) {
                return false;
            } else {
                return Intrinsics.areEqual(this.etaSeconds, spot.etaSeconds);
            }
        }
    }

    public ParkingSpot(GeoPoint position, String name, ParkingType kind, Integer hgvSpaces, boolean hasToilets, boolean hasShower, boolean hasFood, Boolean foodOpen, double distanceAhead, Double etaSeconds) {
        super();
        this.position = position;
        this.name = name;
        this.kind = kind;
        this.hgvSpaces = hgvSpaces;
        this.hasToilets = hasToilets;
        this.hasShower = hasShower;
        this.hasFood = hasFood;
        this.foodOpen = foodOpen;
        this.distanceAhead = distanceAhead;
        this.etaSeconds = etaSeconds;
    }

    public final GeoPoint position;
    public final String name;
    public final ParkingType kind;
    public final Integer hgvSpaces;
    public final boolean hasToilets;
    public final boolean hasShower;
    public final boolean hasFood;
    public final Boolean foodOpen;
    /**
     * Unlike the other fields, this one and etaSeconds are not final and may be reassigned after
     * construction, yet both still feed equals and hashCode.
     */
    public double distanceAhead;
    public Double etaSeconds;
}
