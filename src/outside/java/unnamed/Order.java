package unnamed;

import java.util.ArrayList;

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
        this(id, type, reference, customer, street, zip, city, country, lat, lon, timeFrom, timeTo, goods, contact, note, status, createdAt, hasImage, "", false,
                (mask & 0x100000) != 0 ? 0 : dwellMin, (mask & 0x200000) != 0 ? 0 : seq);
    }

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
        Intrinsics.e(id, "");
        Intrinsics.e(type, "type");
        Intrinsics.e(reference, "reference");
        Intrinsics.e(customer, "customer");
        Intrinsics.e(street, "street");
        Intrinsics.e(zip, "zip");
        Intrinsics.e(city, "city");
        Intrinsics.e(country, "country");
        Intrinsics.e(timeFrom, "timeFrom");
        Intrinsics.e(timeTo, "timeTo");
        Intrinsics.e(goods, "goods");
        Intrinsics.e(contact, "contact");
        Intrinsics.e(note, "note");
        Intrinsics.e(status, "status");
        return new Order(id, type, reference, customer, street, zip, city, country, lat, lon, timeFrom, timeTo, goods, contact, note, status, createdAt, hasImage, company, viaNavi, dwellMin, seq);
    }

    public final String formatAddress() {
        Iterable zipCityParts = Lists.e(new String[]{this.zip, this.city});
        ArrayList zipCity = new ArrayList<>();
        for (Object part : zipCityParts) {
            if (!StringUtils.y((String) part)) {
                zipCity.add(part);
            }
        }
        String[] lines = new String[2];
        String strX = CollectionUtils3.x(zipCity, " ", null, 62);
        lines[0] = this.street;
        lines[1] = strX;
        Iterable lineParts = Lists.e(lines);
        ArrayList address = new ArrayList<>();
        for (Object part : lineParts) {
            if (!StringUtils.y((String) part)) {
                address.add(part);
            }
        }
        return CollectionUtils3.x(address, ", ", null, 62);
    }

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

    public final String getTimeWindow() {
        String from = this.timeFrom;
        boolean fromBlank = StringUtils.y(from);
        String to = this.timeTo;
        if (!fromBlank && !StringUtils.y(to)) {
            return DialogUtils.j(from, "", to);
        }
        if (!StringUtils.y(from)) {
            return Strings.a("", from);
        }
        if (!StringUtils.y(to)) {
            return Strings.a("", to);
        }
        return "";
    }

    public final String getTypeLabel() {
        if (Intrinsics.a(this.type, "abholung")) {
            return Strings.a("Abholung");
        }
        return Strings.a("Zustellung");
    }

    public final boolean hasLocation() {
        return getCoordinates() != null || !StringUtils.y(this.city) || !StringUtils.y(this.zip);
    }

    public final boolean isOpen() {
        return !SetUtils.c(new String[]{"erledigt", "storniert", "abgelehnt"}).contains(this.status);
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
        if (!Intrinsics.a(this.id, order.id)) {
            return false;
        }
        if (!Intrinsics.a(this.type, order.type)) {
            return false;
        }
        if (!Intrinsics.a(this.reference, order.reference)) {
            return false;
        }
        if (!Intrinsics.a(this.customer, order.customer)) {
            return false;
        }
        if (!Intrinsics.a(this.street, order.street)) {
            return false;
        }
        if (!Intrinsics.a(this.zip, order.zip)) {
            return false;
        }
        if (!Intrinsics.a(this.city, order.city)) {
            return false;
        }
        if (!Intrinsics.a(this.country, order.country)) {
            return false;
        }
        if (!Intrinsics.a(this.lat, order.lat)) {
            return false;
        }
        if (!Intrinsics.a(this.lon, order.lon)) {
            return false;
        }
        if (!Intrinsics.a(this.timeFrom, order.timeFrom)) {
            return false;
        }
        if (!Intrinsics.a(this.timeTo, order.timeTo)) {
            return false;
        }
        if (!Intrinsics.a(this.goods, order.goods)) {
            return false;
        }
        if (!Intrinsics.a(this.contact, order.contact)) {
            return false;
        }
        if (!Intrinsics.a(this.note, order.note)) {
            return false;
        }
        if (!Intrinsics.a(this.status, order.status)) {
            return false;
        }
        if (this.createdAt != order.createdAt) {
            return false;
        }
        if (this.hasImage != order.hasImage) {
            return false;
        }
        if (!Intrinsics.a(this.company, order.company)) {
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
        int hash = HashCombiner.e(HashCombiner.e(HashCombiner.e(HashCombiner.e(HashCombiner.e(HashCombiner.e(HashCombiner.e(this.id.hashCode() * 31, 31, this.type), 31, this.reference), 31, this.customer), 31, this.street),
                31, this.zip), 31, this.city), 31, this.country);
        Double lat = this.lat;
        int latHash = (hash + (lat == null ? 0 : lat.hashCode())) * 31;
        Double lon = this.lon;
        int textHash = HashCombiner.e(HashCombiner.e(HashCombiner.e(HashCombiner.e(HashCombiner.e(HashCombiner.e((latHash + (lon != null ? lon.hashCode() : 0)) * 31, 31, this.timeFrom), 31, this.timeTo), 31, this.goods),
                31, this.contact), 31, this.note), 31, this.status);
        int flagsHash = DialogUtils.c(HashCombiner.e(DialogUtils.c(HashCombiner.f(this.createdAt, textHash, 31), this.hasImage, 31), 31, this.company), this.viaNavi, 31);
        int dwellHash = HashCombiner.c(this.dwellMin, flagsHash, 31);
        return Integer.hashCode(this.seq) + dwellHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = DialogUtils.o("Order(id=", this.id, ", type=", this.type, ", reference=");
        HashCombiner.v(builder, this.reference, ", customer=", this.customer, ", street=");
        HashCombiner.v(builder, this.street, ", zip=", this.zip, ", city=");
        HashCombiner.v(builder, this.city, ", country=", this.country, ", lat=");
        builder.append(this.lat);
        builder.append(", lon=");
        builder.append(this.lon);
        builder.append(", timeFrom=");
        HashCombiner.v(builder, this.timeFrom, ", timeTo=", this.timeTo, ", goods=");
        HashCombiner.v(builder, this.goods, ", contact=", this.contact, ", note=");
        HashCombiner.v(builder, this.note, ", status=", this.status, ", createdAt=");
        return builder.append(this.createdAt).append(", hasImage=").append(this.hasImage).append(", company=").append(this.company).append(", viaNavi=")
                .append(this.viaNavi).append(", dwellMin=").append(this.dwellMin).append(", seq=").append(this.seq).append(")").toString();
    }
}
