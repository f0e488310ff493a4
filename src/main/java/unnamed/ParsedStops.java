/*
 * Pair of optional pickup and delivery addresses; either may be null. getDropTarget resolves a
 * single address from them. equals, hashCode and toString all accept null fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ParsedStops {
    public final AddressData pickup;
    public final AddressData delivery;

    public ParsedStops(AddressData pickup, AddressData delivery) {
        this.pickup = pickup;
        this.delivery = delivery;
    }

    // Delivery if present, else pickup, else an empty address
    public final AddressData getDropTarget() {
        AddressData target = delivery;
        if (target == null) {
            target = pickup;
            // Each call with both fields null makes a new AddressData, so the method never returns
            // null.
            if (target == null) return new AddressData();
        }
        return target;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ParsedStops)) return false;
        ParsedStops other = (ParsedStops) o;
        if (!Intrinsics.areEqual(pickup, other.pickup)) return false;
        if (!Intrinsics.areEqual(delivery, other.delivery)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        AddressData pickup = this.pickup;
        // A null field hashes as 0. This agrees with equals, where two nulls compare equal through
        // Intrinsics.areEqual.
        int h = (pickup == null ? 0 : pickup.hashCode()) * 31;
        AddressData delivery = this.delivery;
        return h + (delivery != null ? delivery.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ParsedStops(pickup=" + pickup + ", delivery=" + delivery + ")";
    }
}
