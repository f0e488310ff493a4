/*
 * Immutable value of a distance, a segment index and a fraction, with equality over all three
 * fields.
 */
package unnamed;

public final class RankedDistance {
    public final double distance;
    public final int segmentIndex;
    public final double fraction;

    /**
     * The parameter order (fraction, distance, segmentIndex) differs from the field order, so
     * callers must pass the fraction first.
     */
    public RankedDistance(double fraction, double distance, int segmentIndex) {
        this.segmentIndex = segmentIndex;
        this.fraction = fraction;
        this.distance = distance;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RankedDistance)) {
            return false;
        }
        RankedDistance rankedDistance = (RankedDistance) obj;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which keeps equals
        // consistent with Double.hashCode.
        if (this.segmentIndex != rankedDistance.segmentIndex || Double.compare(this.fraction, rankedDistance.fraction) != 0) {
            return false;
        }
        return Double.compare(this.distance, rankedDistance.distance) == 0;
    }

    public final int hashCode() {
        return Double.hashCode(this.distance) + (Integer.hashCode(this.segmentIndex) * 31 + Double.hashCode(this.fraction)) * 31;
    }

    public final String toString() {
        return "" + this.segmentIndex + "" + this.fraction + ", dist=" + this.distance + ")";
    }
}
