/*
 * Immutable event that carries one type string. Two events are equal when their types match,
 * including when both are null, and the hash and string form come from the type alone.
 */
package unnamed;

public final class ReportEvent extends ReportBase {
    public final String type;

    public ReportEvent(String type) {
        this.type = type;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ReportEvent)) {
            return false;
        }
        ReportEvent other = (ReportEvent) object;
        if (!java.util.Objects.equals(type, other.type)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return type.hashCode();
    }

    @Override
    public final String toString() {
        // For type "open" this yields Report(type=open).
        return "Report(type=" + type + ")";
    }
}
