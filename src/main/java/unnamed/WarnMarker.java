/*
 * Value holder pairing a map position with an optional warning type. Equality and hash cover both
 * fields, so two markers at the same point with the same type count as equal in sets and maps.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class WarnMarker {
    public final GeoPoint position;
    public final String warnType;

    public WarnMarker(GeoPoint pos, String warnType) {
        Intrinsics.checkNotNullParameter(pos, "pos");
        this.position = pos;
        this.warnType = warnType;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WarnMarker)) return false;
        WarnMarker that = (WarnMarker) other;
        return Intrinsics.areEqual(position, that.position)
                && Intrinsics.areEqual(warnType, that.warnType);
    }

    @Override
    public final int hashCode() {
        // A null type hashes as 0; the position is non-null because the constructor checks it.
        return (warnType == null ? 0 : warnType.hashCode()) + position.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "WarnMarker(pos=" + position + ", kind=" + warnType + ")";
    }
}
