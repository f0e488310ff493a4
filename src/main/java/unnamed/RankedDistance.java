package unnamed;

public final class RankedDistance {
    public final double distance;
    public final int rank;
    public final double weight;

    public RankedDistance(double d, double d2, int i) {
        this.rank = i;
        this.weight = d;
        this.distance = d2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RankedDistance)) {
            return false;
        }
        RankedDistance rankedDistance = (RankedDistance) obj;
        if (this.rank != rankedDistance.rank || Double.compare(this.weight, rankedDistance.weight) != 0) {
            return false;
        }
        return Double.compare(this.distance, rankedDistance.distance) == 0;
    }

    public final int hashCode() {
        return Double.hashCode(this.distance) + (Integer.hashCode(this.rank) * 31 + Double.hashCode(this.weight)) * 31;
    }

    public final String toString() {
        return "" + this.rank + "" + this.weight + ", dist=" + this.distance + ")";
    }
}
