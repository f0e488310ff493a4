/*
 * Immutable vehicle profile with dimensions, weight, axle load, three routing flags and a type
 * string. toTruckType maps the type to a routing category, and copy$default rebuilds a profile
 * with selected fields taken from the arguments. equals, hashCode and toString cover all eleven
 * fields. KNOWN_TYPES lists five type strings; toTruckType names four of them and sends everything
 * else, lkw included, to truck.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VehicleProfile {

    public final String id;
    public final String name;
    public final double length;
    public final double width;
    public final double height;
    public final double weight;
    public final double axleLoad;
    public final boolean hazmat;
    public final boolean avoidTolls;
    public final boolean avoidFerries;
    /** lkw, bus, wohnmobil, auto, motorrad */
    public final String type;

    /**
     * The constructor does not consult this list, so type may hold any non-null string.
     */
    public static final List KNOWN_TYPES = CollectionsKt.listOf("lkw", "bus", "wohnmobil", "auto", "motorrad");

    /**
     * Only id, name and type are null-checked; the numeric values are stored without any range
     * check.
     */
    public VehicleProfile(final String id, final String name, final double length, final double width, final double height
    , final double weight, final double axleLoad, final boolean hazmat, final boolean avoidTolls, final boolean avoidFerries, final String type) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        this.id = id;
        this.name = name;
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
        this.axleLoad = axleLoad;
        this.hazmat = hazmat;
        this.avoidTolls = avoidTolls;
        this.avoidFerries = avoidFerries;
        this.type = type;
    }

    /**
     * Bits 1 and 2 take id and name from $this, and otherwise they become empty strings. Bits 128,
     * 256 and 512 take hazmat, avoidTolls and avoidFerries from $this instead of the arguments.
     * Dimensions, weight, axle load and type are always copied. Example: mask 3 keeps id and name
     * and uses all three flags as passed.
     */
    public static VehicleProfile copy$default(VehicleProfile $this, boolean hazmat, boolean avoidTolls, boolean avoidFerries, final int mask) {
        String id;
        if ((mask & 1) != 0) {
            id = $this.id;
        } else {
            id = "";
        }

        String name;
        if ((mask & 2) != 0) {
            name = $this.name;
        } else {
            name = "";
        }

        if ((mask & 128) != 0) {
            hazmat = $this.hazmat;
        }

        if ((mask & 256) != 0) {
            avoidTolls = $this.avoidTolls;
        }

        if ((mask & 512) != 0) {
            avoidFerries = $this.avoidFerries;
        }

        String type = $this.type;
        // These checks always pass, because id and name are either copied from a checked instance
        // or set to empty strings.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        return new VehicleProfile(id, name, $this.length, $this.width, $this.height, $this.weight, $this.axleLoad, hazmat, avoidTolls, avoidFerries, type);
    }

    // Motorhomes heavier than 3.5 count as trucks, unknown types as well.
    public final String toTruckType() {
        // Example: a wohnmobil of weight 4.0 yields truck, but one of exactly 3.5 yields auto
        // because the test is strictly greater. lkw reaches the final truck return through
        // default.
        switch (this.type) {
            case "motorrad":
                return "motorcycle";
            case "bus":
                return "bus";
            case "auto":
                return "auto";
            case "wohnmobil":
                if (this.weight > 3.5) {
                    return "truck";
                }
                return "auto";
            default:
                break;
        }
        return "truck";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VehicleProfile)) {
            return false;
        }
        VehicleProfile p = (VehicleProfile) o;
        if (!Intrinsics.areEqual(id, p.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(name, p.name)) {
            return false;
        }
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0;
        // this matches Double.hashCode in hashCode.
        if (Double.compare(length, p.length) != 0) {
            return false;
        }
        if (Double.compare(width, p.width) != 0) {
            return false;
        }
        if (Double.compare(height, p.height) != 0) {
            return false;
        }
        if (Double.compare(weight, p.weight) != 0) {
            return false;
        }
        if (Double.compare(axleLoad, p.axleLoad) != 0) {
            return false;
        }
        if (hazmat != p.hazmat) {
            return false;
        }
        if (avoidTolls != p.avoidTolls) {
            return false;
        }
        if (avoidFerries != p.avoidFerries) {
            return false;
        }
        if (!Intrinsics.areEqual(type, p.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds every field with factor 31 in declaration order, consistent with the fields
        // compared in equals.
        int result = id.hashCode();
        result = result * 31 + name.hashCode();
        result = result * 31 + Double.hashCode(this.length);
        result = result * 31 + Double.hashCode(this.width);
        result = result * 31 + Double.hashCode(this.height);
        result = result * 31 + Double.hashCode(this.weight);
        result = result * 31 + Double.hashCode(this.axleLoad);
        result = result * 31 + Boolean.hashCode(this.hazmat);
        result = result * 31 + Boolean.hashCode(this.avoidTolls);
        result = result * 31 + Boolean.hashCode(this.avoidFerries);
        result = result * 31 + type.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("VehicleProfile(id=").append(this.id).append(", name=").append(this.name).append(", length=").append(this.length).append(", width=").append(this.width).append(", height=").append(this.height).append(", weight=").append(this.weight).append(", axleLoad=").append(this.axleLoad).append(", hazmat=").append(this.hazmat).append(", avoidTolls=").append(this.avoidTolls).append(", avoidFerries=").append(this.avoidFerries).append(", type=").append(this.type).append(')');
        return builder.toString();
    }
}
