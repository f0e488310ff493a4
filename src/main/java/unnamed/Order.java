/*
 * Immutable order record that also turns its raw fields into display values: an address line, a
 * coordinate point, a time window and a type label, plus checks for an open status and a usable
 * location. The short constructor takes a bit mask that can zero dwellMin or seq, and it hands a
 * fixed company and a false viaNavi to the full constructor. copy rebuilds an order with a new
 * company and a viaNavi chosen by a mask bit. Equality and hashing cover all twenty-two fields.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Order {
    public final long createdAt;
    public final boolean hasImage;
    public final boolean viaNavi;
    public final int dwellMin;
    public final int seq;
    public final String id;
    public final String company;
    public final String city;
    public final String contact;
    public final String country;
    public final String customer;
    public final String goods;
    /**
     * lat and lon may be null: getCoordinates and hasLocation test for it, and hashCode maps null
     * to 0.
     */
    public final Double lat;
    public final Double lon;
    public final String note;
    public final String reference;
    public final String status;
    public final String street;
    public final String timeFrom;
    public final String timeTo;
    public final String type;
    public final String zip;

    public Order(String id, String type, String reference, String customer, String street, String zip, String city, String country, Double lat, Double lon, String timeFrom, String timeTo, String goods, String contact, String note, String status, long createdAt, boolean hasImage, int dwellMin, int seq, int mask) {
        // Bit 0x100000 of mask replaces dwellMin with 0 and bit 0x200000 replaces seq with 0;
        // other bits have no effect here. Example: mask 0x300000 with dwellMin 15 and seq 3 yields
        // an order with both at 0.
        this(id, type, reference, customer, street, zip, city, country, lat, lon, timeFrom, timeTo, goods, contact, note, status, createdAt, hasImage, "", false,
                (mask & 0x100000) != 0 ? 0 : dwellMin, (mask & 0x200000) != 0 ? 0 : seq);
    }

    /**
     * Full constructor: stores every argument as given, with no null or range checks.
     */
    public Order(String id, String type, String reference, String customer, String street, String zip, String city, String country, Double lat, Double lon, String timeFrom, String timeTo, String goods, String contact, String note, String status, long createdAt, boolean hasImage, String company, boolean viaNavi, int dwellMin, int seq) {
        this.id = id;
        this.type = type;
        this.reference = reference;
        this.customer = customer;
        this.street = street;
        this.zip = zip;
        this.city = city;
        this.country = country;
        this.lat = lat;
        this.lon = lon;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.goods = goods;
        this.contact = contact;
        this.note = note;
        this.status = status;
        this.createdAt = createdAt;
        this.hasImage = hasImage;
        this.company = company;
        this.viaNavi = viaNavi;
        this.dwellMin = dwellMin;
        this.seq = seq;
    }

    /**
     * Copies every field of order except company, which takes the given value, and viaNavi, which
     * keeps the old value only when mask bit 0x80000 is set and becomes true otherwise. Example:
     * mask 0 on an order with viaNavi false gives true.
     */
    public static Order copy(Order order, String company, int mask) {
        String id = order.id;
        String type = order.type;
        String reference = order.reference;
        String customer = order.customer;
        String street = order.street;
        String zip = order.zip;
        String city = order.city;
        String country = order.country;
        Double lat = order.lat;
        Double lon = order.lon;
        String timeFrom = order.timeFrom;
        String timeTo = order.timeTo;
        String goods = order.goods;
        String contact = order.contact;
        String note = order.note;
        String status = order.status;
        long createdAt = order.createdAt;
        boolean hasImage = order.hasImage;
        boolean viaNavi = (mask & 0x80000) != 0 ? order.viaNavi : true;
        int dwellMin = order.dwellMin;
        int seq = order.seq;
        // These checks throw NullPointerException if any String field of the source is null; lat
        // and lon are not checked because they may be null.
        Intrinsics.checkNotNullParameter(id, "");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(reference, "reference");
        Intrinsics.checkNotNullParameter(customer, "customer");
        Intrinsics.checkNotNullParameter(street, "street");
        Intrinsics.checkNotNullParameter(zip, "zip");
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(country, "country");
        Intrinsics.checkNotNullParameter(timeFrom, "timeFrom");
        Intrinsics.checkNotNullParameter(timeTo, "timeTo");
        Intrinsics.checkNotNullParameter(goods, "goods");
        Intrinsics.checkNotNullParameter(contact, "contact");
        Intrinsics.checkNotNullParameter(note, "note");
        Intrinsics.checkNotNullParameter(status, "status");
        return new Order(id, type, reference, customer, street, zip, city, country, lat, lon, timeFrom, timeTo, goods, contact, note, status, createdAt, hasImage, company, viaNavi, dwellMin, seq);
    }

    public final String formatAddress() {
        // First stage: zip and city with blank parts dropped, joined by one space; a limit of -1
        // means the join is never truncated.
        Iterable zipCityParts = CollectionsKt.listOf(new String[]{this.zip, this.city});
        ArrayList zipCity = new ArrayList<>();
        for (Object part : zipCityParts) {
            // isBlank also treats whitespace-only text as blank, so a zip made only of spaces is
            // dropped too.
            if (!StringsKt.isBlank((String) part)) {
                zipCity.add(part);
            }
        }
        String[] lines = new String[2];
        String strX = CollectionsKt.joinToString(zipCity, " ", "", "", -1, "...", null);
        lines[0] = this.street;
        lines[1] = strX;
        // Second stage: street and the zip-city text, again dropping blanks and joining with a
        // comma and a space. Example: street Main St 5, zip 12345, city Springfield gives Main St
        // 5, 12345 Springfield; a blank zip gives Main St 5, Springfield.
        Iterable lineParts = CollectionsKt.listOf(lines);
        ArrayList address = new ArrayList<>();
        for (Object part : lineParts) {
            if (!StringsKt.isBlank((String) part)) {
                address.add(part);
            }
        }
        return CollectionsKt.joinToString(address, ", ", "", "", -1, "...", null);
    }

    /**
     * Returns a point only when both lat and lon are present; a single coordinate counts as none.
     */
    public final GeoPoint getCoordinates() {
        Double d = this.lat;
        if (d == null) {
            return null;
        }
        double dDoubleValue = d.doubleValue();
        Double d2 = this.lon;
        if (d2 == null) {
            return null;
        }
        return new GeoPoint(dDoubleValue, d2.doubleValue());
    }

    /**
     * Chooses one of four results by which of timeFrom and timeTo are non-blank; a blank end is
     * treated the same as a missing one.
     */
    public final String getTimeWindow() {
        String from = this.timeFrom;
        boolean fromBlank = StringsKt.isBlank(from);
        String to = this.timeTo;
        // Example: timeFrom 08:00 with timeTo blank skips this branch and takes the single-end
        // branch with 08:00.
        if (!fromBlank && !StringsKt.isBlank(to)) {
            return from + "" + to;
        }
        if (!StringsKt.isBlank(from)) {
            return Strings.a("", from);
        }
        if (!StringsKt.isBlank(to)) {
            return Strings.a("", to);
        }
        return "";
    }

    public final String getTypeLabel() {
        // Exact, case-sensitive match on the type; any other value, including null, gets the
        // second label.
        if (Intrinsics.areEqual(this.type, "abholung")) {
            return Strings.a("Abholung");
        }
        return Strings.a("Zustellung");
    }

    public final boolean hasLocation() {
        // A city or zip alone is enough, but a street without city, zip or both coordinates is
        // not. Example: lat set, lon null, city blank and zip 12345 gives true.
        return getCoordinates() != null || !StringsKt.isBlank(this.city) || !StringsKt.isBlank(this.zip);
    }

    public final boolean isOpen() {
        // Any status outside the three listed, including null or an unknown value, counts as open.
        // The set is built anew on each call.
        return !SetsKt.setOf(new String[]{"erledigt", "storniert", "abgelehnt"}).contains(this.status);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Order)) {
            return false;
        }
        Order order = (Order) obj;
        if (!Intrinsics.areEqual(this.id, order.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, order.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reference, order.reference)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.customer, order.customer)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.street, order.street)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.zip, order.zip)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.city, order.city)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.country, order.country)) {
            return false;
        }
        // Coordinates compare through Double.equals, so null matches only null.
        if (!Intrinsics.areEqual(this.lat, order.lat)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lon, order.lon)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timeFrom, order.timeFrom)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timeTo, order.timeTo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.goods, order.goods)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contact, order.contact)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.note, order.note)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, order.status)) {
            return false;
        }
        // createdAt, hasImage, viaNavi, dwellMin and seq compare as primitives; the rest compare
        // by value through Intrinsics.areEqual, which treats two nulls as equal.
        if (this.createdAt != order.createdAt) {
            return false;
        }
        if (this.hasImage != order.hasImage) {
            return false;
        }
        if (!Intrinsics.areEqual(this.company, order.company)) {
            return false;
        }
        if (this.viaNavi != order.viaNavi) {
            return false;
        }
        if (this.dwellMin != order.dwellMin) {
            return false;
        }
        return this.seq == order.seq;
    }

    @Override
    public final int hashCode() {
        // Follows the field order of equals with multiplier 31; every String field, company
        // included, must be non-null here, while a null lat or lon contributes 0.
        int hash = (((((((this.id.hashCode() * 31 + this.type.hashCode()) * 31 + this.reference.hashCode()) * 31 + this.customer.hashCode()) * 31 + this.street.hashCode())
                * 31 + this.zip.hashCode()) * 31 + this.city.hashCode()) * 31 + this.country.hashCode()) * 31;
        Double lat = this.lat;
        int latHash = (hash + (lat == null ? 0 : lat.hashCode())) * 31;
        Double lon = this.lon;
        int textHash = ((((((latHash + (lon != null ? lon.hashCode() : 0)) * 31 + this.timeFrom.hashCode()) * 31 + this.timeTo.hashCode()) * 31 + this.goods.hashCode())
                * 31 + this.contact.hashCode()) * 31 + this.note.hashCode()) * 31 + this.status.hashCode();
        int flagsHash = ((((textHash * 31 + Long.hashCode(this.createdAt)) * 31 + Boolean.hashCode(this.hasImage)) * 31 + this.company.hashCode()) * 31 + Boolean.hashCode(this.viaNavi)) * 31;
        int dwellHash = (flagsHash + Integer.hashCode(this.dwellMin)) * 31;
        return Integer.hashCode(this.seq) + dwellHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Order(id=").append(this.id).append(", type=").append(this.type).append(", reference=");
        builder.append(this.reference).append(", customer=").append(this.customer).append(", street=");
        builder.append(this.street).append(", zip=").append(this.zip).append(", city=");
        builder.append(this.city).append(", country=").append(this.country).append(", lat=");
        builder.append(this.lat);
        builder.append(", lon=");
        builder.append(this.lon);
        builder.append(", timeFrom=");
        builder.append(this.timeFrom).append(", timeTo=").append(this.timeTo).append(", goods=");
        builder.append(this.goods).append(", contact=").append(this.contact).append(", note=");
        builder.append(this.note).append(", status=").append(this.status).append(", createdAt=");
        return builder.append(this.createdAt).append(", hasImage=").append(this.hasImage).append(", company=").append(this.company).append(", viaNavi=")
                .append(this.viaNavi).append(", dwellMin=").append(this.dwellMin).append(", seq=").append(this.seq).append(")").toString();
    }
}
