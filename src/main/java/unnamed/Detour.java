/*
 * Immutable value holder for a detour: a position, an integer bearing, a road name, a list of
 * skipped entries, and the lengths of the skipped stretch and of the detour. equals, hashCode and
 * toString cover all six fields, so two instances are equal only when every field matches.
 */
package unnamed;

import java.util.ArrayList;

public final class Detour {
    public final GeoPoint position;
    public final int bearing;
    public final String road;
    public final ArrayList skipped;
    public final double lenSkipped;
    public final double lenDetour;

    public Detour(GeoPoint position, int bearing, String road, ArrayList skipped, double lenSkipped, double lenDetour) {
        this.position = position;
        this.bearing = bearing;
        this.road = road;
        this.skipped = skipped;
        this.lenSkipped = lenSkipped;
        this.lenDetour = lenDetour;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Detour) {
                Detour other = (Detour) o;
                // The lengths are compared with Double.compare, so NaN equals NaN and 0.0 differs
                // from -0.0, unlike a plain == check.
                if (position.equals(other.position) && bearing == other.bearing && road.equals(other.road) && skipped.equals(other.skipped) && Double.compare(lenSkipped, other.lenSkipped) == 0 && Double.compare(lenDetour, other.lenDetour) == 0) return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines all six fields in declaration order with the usual 31 multiplier, so equal
        // instances always hash alike.
        int h = position.hashCode() * 31;
        int h1 = ((h + Integer.hashCode(this.bearing)) * 31 + road.hashCode()) * 31;
        int h2 = (skipped.hashCode() + h1) * 31;
        int h3 = (h2 + Double.hashCode(this.lenSkipped)) * 31;
        return Double.hashCode(lenDetour) + h3;
    }

    @Override
    public final String toString() {
        return "Detour(pos=" + position + ", bearing=" + bearing + ", road=" + road + ", skipped=" + skipped + ", lenSkipped=" + lenSkipped + ", lenDetour=" + lenDetour + ")";
    }
}
