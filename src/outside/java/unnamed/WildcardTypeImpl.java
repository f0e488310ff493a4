/*
 * A Serializable WildcardType with exactly one upper bound and at most one lower bound, both
 * canonicalized through TypeUtils. A lower bound forces the upper bound to Object, which is the
 * Java "? super T" form. equals accepts any WildcardType and defers to TypeUtils.typesEqual. Both
 * getters return a fresh array on each call.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Objects;

public final class WildcardTypeImpl implements WildcardType, Serializable {
    public final Type lowerBound;
    public final Type upperBound;

    public WildcardTypeImpl(Type[] upperBounds, Type[] lowerBounds) {
        // The length checks come before the [0] reads below. A lower bound must be non-null,
        // non-primitive, and paired with an Object upper bound.
        ArgumentChecks.check(lowerBounds.length <= 1);
        ArgumentChecks.check(upperBounds.length == 1);

        if (lowerBounds.length == 1) {
            Objects.requireNonNull(lowerBounds[0]);
            TypeUtils.checkNotPrimitive(lowerBounds[0]);
            ArgumentChecks.check(upperBounds[0] == Object.class);
            this.lowerBound = TypeUtils.canonicalize(lowerBounds[0]);
            this.upperBound = Object.class;
        } else {
            Objects.requireNonNull(upperBounds[0]);
            TypeUtils.checkNotPrimitive(upperBounds[0]);
            this.lowerBound = null;
            this.upperBound = TypeUtils.canonicalize(upperBounds[0]);
        }
    }

    public boolean equals(Object other) {
        return other instanceof WildcardType && TypeUtils.typesEqual(this, (WildcardType)other);
    }

    public Type[] getLowerBounds() {
        if (this.lowerBound != null) {
            return new Type[]{this.lowerBound};
        } else {
            return TypeUtils.EMPTY_TYPE_ARRAY;
        }
    }

    public Type[] getUpperBounds() {
        return new Type[]{this.upperBound};
    }

    public int hashCode() {
        // A missing lower bound contributes 1, so "? extends Number" hashes to 1 ^
        // (Number.class.hashCode() + 31).
        return (this.lowerBound != null ? this.lowerBound.hashCode() + 31 : 1) ^ (this.upperBound.hashCode() + 31);
    }

    public String toString() {
        if (this.lowerBound != null) {
            return "? super " + TypeUtils.typeToString(this.lowerBound);
        } else {
            // An Object upper bound with no lower bound prints as a bare "?".
            return this.upperBound == Object.class ? "?" : "? extends " + TypeUtils.typeToString(this.upperBound);
        }
    }
}
