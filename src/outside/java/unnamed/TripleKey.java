/*
 * Value key made of three parts. equals compares each part with ObjectsEq.equal. The hash is
 * computed once in the constructor from all three parts, and because the fields are final,
 * hashCode does no further work.
 */
package unnamed;

import java.util.Arrays;

public final class TripleKey {
    public final ServiceApi first;
    public final ServiceOptions second;
    public final String label;
    public final int cachedHash;

    public TripleKey(ServiceApi first, ServiceOptions second, String label) {
        this.first = first;
        this.second = second;
        this.label = label;
        this.cachedHash = Arrays.hashCode(new Object[]{first, second, label});
    }

    @Override
    public final boolean equals(Object other) {
        // Null is rejected before the identity check, and any object that is not a TripleKey is
        // unequal.
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof TripleKey)) {
            return false;
        }
        TripleKey data = (TripleKey) other;
        return ObjectsEq.equal(this.first, data.first) && ObjectsEq.equal(this.second, data.second) && ObjectsEq.equal(this.label, data.label);
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }
}
