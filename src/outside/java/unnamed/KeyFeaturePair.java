/*
 * Immutable pair of a TripleKey and a Feature2 with value equality, hashing and a labelled
 * toString.
 */
package unnamed;

import java.util.Arrays;

public final class KeyFeaturePair {
    public final Feature2 feature;
    public final TripleKey key;

    public KeyFeaturePair(TripleKey key, Feature2 feature) {
        this.key = key;
        this.feature = feature;
    }

    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof KeyFeaturePair)) {
            KeyFeaturePair keyFeaturePair = (KeyFeaturePair) obj;
            // Only another KeyFeaturePair can match, and then only when both key and feature pass
            // ObjectsEq.a; null returns false.
            if (ObjectsEq.a(this.key, keyFeaturePair.key) && ObjectsEq.a(this.feature, keyFeaturePair.feature)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        // Arrays.hashCode tolerates null members and depends on the order, key then feature.
        return Arrays.hashCode(new Object[]{this.key, this.feature});
    }

    public final String toString() {
        ApiClient objectsHelper = new ApiClient(this);
        objectsHelper.appendParam(this.key, "key");
        objectsHelper.appendParam(this.feature, "feature");
        return objectsHelper.toString();
    }
}
