/*
 * Immutable value object for one search result: a required title and subtitle, plus an optional
 * place, customer or online query. The constructor takes a bit mask that nulls selected optional
 * fields. equals, hashCode and toString cover all five fields in the same order, so items that are
 * equal also hash alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ResultItem {

    public final String title;
    public final String subtitle;
    public final Customer place;
    public final FavoriteCustomer customer;
    public final String onlineQuery;

    /**
     * Bits 4, 8 and 16 of mask force place, customer and onlineQuery to null whatever argument was
     * passed, and other bits are ignored. For example, mask 12 clears place and customer and keeps
     * only onlineQuery.
     */
    public ResultItem(final String title, final String subtitle, final Customer place, final FavoriteCustomer customer
    , final String onlineQuery, final int mask) {
        // title and subtitle must be non-null; Intrinsics throws before any field is assigned.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        final Customer placeValue = (mask & 4) != 0 ? null : place;
        final FavoriteCustomer customerValue = (mask & 8) != 0 ? null : customer;
        final String queryValue = (mask & 16) != 0 ? null : onlineQuery;
        this.title = title;
        this.subtitle = subtitle;
        this.place = placeValue;
        this.customer = customerValue;
        this.onlineQuery = queryValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ResultItem)) {
            return false;
        } else {
            ResultItem other = (ResultItem)o;
            if (!Intrinsics.areEqual(this.title, other.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.subtitle, other.subtitle)) {
                return false;
            } else if (!Intrinsics.areEqual(this.place, other.place)) {
                return false;
            } else if (!Intrinsics.areEqual(this.customer, other.customer)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.onlineQuery, other.onlineQuery);
            }
        }
    }

    /**
     * Folds the field hashes with factor 31 in declaration order, using 0 for null optional
     * fields, which matches equals. title and subtitle are dereferenced directly because the
     * constructor has already rejected null for them.
     */
    @Override
    public int hashCode() {
        final int titleHash = title.hashCode();
        final int subtitleHash = subtitle.hashCode();
        final Customer part1 = this.place;
        final int placeHash;
        if (part1 == null) {
            placeHash = 0;
        } else {
            placeHash = part1.hashCode();
        }

        int hash = (titleHash * 31 + subtitleHash) * 31 + placeHash;
        final FavoriteCustomer part2 = this.customer;
        final int customerHash;
        customerHash = part2 == null ? 0 : part2.hashCode();

        hash = hash * 31 + customerHash;
        final String part3 = this.onlineQuery;
        final int queryHash;
        if (part3 == null) {
            queryHash = 0;
        } else {
            queryHash = part3.hashCode();
        }

        return hash * 31 + queryHash;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ResultItem(title=").append(this.title).append(", subtitle=").append(this.subtitle).append(", place=").append(this.place).append(", customer=").append(this.customer).append(", onlineQuery=").append((Object)this.onlineQuery).append(')');
        return builder.toString();
    }
}
