/*
 * Immutable license record, a subtype of LicenseState, holding plan, seat count, company, email,
 * key and expiry. Equality, hash and text form are all built from the same six fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseInfo extends LicenseState {
    public final String plan;
    public final int seats;
    public final String company;
    public final String email;
    public final String key;
    public final long expires;

    public LicenseInfo(String plan, int seats, String company, String email, String key, long expires) {
        this.plan = plan;
        this.seats = seats;
        this.company = company;
        this.email = email;
        this.key = key;
        this.expires = expires;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof LicenseInfo)) {
            return false;
        } else {
            LicenseInfo licenseInfo = (LicenseInfo) obj;
            // Intrinsics.areEqual compares by equals but tolerates nulls on either side.
            if (!Intrinsics.areEqual(this.plan, licenseInfo.plan)) {
                return false;
            } else if (seats != licenseInfo.seats) {
                return false;
            } else if (!Intrinsics.areEqual(this.company, licenseInfo.company)) {
                return false;
            } else if (!Intrinsics.areEqual(this.email, licenseInfo.email)) {
                return false;
            } else if (!Intrinsics.areEqual(this.key, licenseInfo.key)) {
                return false;
            } else {
                // The last check compares expiry by value, so two records with equal fields but
                // different expiry are unequal.
                return this.expires == licenseInfo.expires;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Calls hashCode directly on plan, company, email and key, unlike equals, which compares
        // them null-tolerantly.
        int hashCode = this.plan.hashCode();
        // Folds the fields with the usual multiply-by-31 scheme in declaration order, so objects
        // that are equal under equals hash alike. The trailing 31 makes room for expiry.
        int hashCode2 = ((((hashCode * 31 + this.seats) * 31 + this.company.hashCode()) * 31 + this.email.hashCode()) * 31 + this.key.hashCode()) * 31;
        return Long.hashCode(this.expires) + hashCode2;
    }

    @Override
    public final String toString() {
        // The text form starts with "Licensed(" and includes the email and the full key.
        StringBuilder sb = new StringBuilder("Licensed(plan=");
        sb.append(this.plan);
        sb.append(", seats=");
        sb.append(seats);
        sb.append(", company=");
        sb.append(this.company).append(", email=").append(this.email).append(", key=");
        sb.append(this.key);
        sb.append(", expires=");
        sb.append(expires);
        sb.append(")");
        return sb.toString();
    }
}
