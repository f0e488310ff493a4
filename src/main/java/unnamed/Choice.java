/*
 * Immutable value pairing a label with an optional CompanyItem link and a none flag; equality and
 * hashing both use all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Choice {
    public final String label;
    public final CompanyItem link;
    public final boolean none;

    /**
     * label must not be null, or checkNotNullParameter throws; link may be null.
     */
    public Choice(String label, CompanyItem link, boolean none) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.link = link;
        this.none = none;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Choice)) {
            return false;
        }
        Choice choice = (Choice) other;
        if (!Intrinsics.areEqual(this.label, choice.label) || !Intrinsics.areEqual(this.link, choice.link) || this.none != choice.none) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines as (label hash · 31 + link hash) · 31 + none hash, with a null link counting as
        // 0, so equal choices always hash alike.
        int hashCode = this.label.hashCode() * 31;
        CompanyItem companyItem = this.link;
        return Boolean.hashCode(this.none) + ((hashCode + (companyItem == null ? 0 : companyItem.hashCode())) * 31);
    }

    public final String toString() {
        return "Choice(label=" + this.label + ", link=" + this.link + ", none=" + this.none + ")";
    }
}
