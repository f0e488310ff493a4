/*
 * Flow value carrying an int reason. Two instances are equal exactly when their reasons match, and
 * the hash is the reason's hash, so equal values hash alike.
 */
package unnamed;

public final class ConstraintsNotMet extends FlowValue {
    public final int reason;

    public ConstraintsNotMet(int reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ConstraintsNotMet)) return false;
        ConstraintsNotMet that = (ConstraintsNotMet) other;
        return reason == that.reason;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(reason);
    }

    @Override
    public final String toString() {
        return "ConstraintsNotMet(reason=" + reason + ")";
    }
}
