/*
 * Value type pairing a FuelMode with an optional type string; equals, hashCode and toString all
 * use both fields.
 */
package unnamed;

public final class FuelSpec extends VehicleSpec {
    public final FuelMode mode;
    public final String  type;

    public FuelSpec(final FuelMode mode, final String type) {
        this.mode = mode;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof FuelSpec)) {
            return false;
        } else {
            FuelSpec other = (FuelSpec)o;
            // mode is compared by identity, type by null-safe equality, so two specs with null
            // types can be equal.
            if (this.mode != other.mode) {
                return false;
            } else if (!Intrinsics.areEqual(this.type, other.type)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int modeHash = this.mode.hashCode();
        String type = this.type;
        int typeHash;
        if (type == null) {
            typeHash = 0;
        } else {
            typeHash = type.hashCode();
        }

        // Combines the two hashes as mode * 31 + type, with a null type counting 0, so equal specs
        // always hash alike.
        return modeHash * 31 + typeHash;
    }

    @Override
    public String toString() {
        return "Fuel(mode=" + this.mode + ", type=" + this.type + ")";
    }

}
