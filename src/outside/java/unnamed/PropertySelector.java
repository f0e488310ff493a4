/*
 * Maps an item to one value chosen by kind, for use as a sort key, grouping key or display text.
 * Most kinds cast the input to the type they expect, so a wrong type fails with
 * ClassCastException. Any kind outside 0 to 28 falls to the default branch, which reads an Order's
 * id.
 */
package unnamed;

import java.util.Arrays;
import java.util.Locale;

/**
 * Extracts a sort key or display value from an item; {@code kind} selects which one.
 */
public final class PropertySelector implements Converter {
    public final int kind;

    public PropertySelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object convert(Object value) {
        switch (kind) {
            case 0:
                vg0.e((Candidate) value, "");
                return ((Candidate) value).order;
            case 1:
                vg0.e((Candidate) value, "");
                // Negating priority turns an ascending sort into a descending one: priorities 5
                // and 2 become -5 and -2, so 5 comes first.
                return -((Candidate) value).priority;
            case 2:
                vg0.e((GeoPoint) value, "");
                return String.format(Locale.US, "", Arrays.copyOf(new Object[]{Double.valueOf(((GeoPoint) value).latitude), Double.valueOf(((GeoPoint) value).longitude)}, 2));
            case 3:
                BaseItem item = (BaseItem) value;
                // Returns the item itself only when it is a TypedItem, and null for any other
                // BaseItem.
                return item instanceof TypedItem ? (TypedItem) item : null;
            case 4:
                GeoPoint it = (GeoPoint) value;
                // Unlike kinds 2 and 26, this kind accepts a null point and shows it as "-".
                return it != null ? String.format(Locale.US, "", Arrays.copyOf(new Object[]{Double.valueOf(it.latitude), Double.valueOf(it.longitude)}, 2)) : "-";
            case 5:
                return Boolean.valueOf(vg0.a(((Order) value).status, "erledigt"));
            case 6:
                return ((Order) value).timeFrom;
            case 7:
                return ((Order) value).createdAt;
            case 8:
                // Masking with 0xFF reads the byte as unsigned, so byte -1 becomes 255 and every
                // result lies in 0 to 255.
                return String.format("", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte)value).byteValue() & 0xFF) }, 1));
            case 9:
                return String.format("", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte)value).byteValue() & 0xFF) }, 1));
            case 10:
                return String.format("", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 0xFF) }, 1));
            case 11:
                String text = (String) value;
                vg0.e(text, "");
                return "\n".concat(text);
            case 12:
                Lane lane = (Lane) value;
                vg0.e(lane, "");
                return lane.first + "/" + lane.second + "/" + lane.third;
            case 13:
                FuelStationInfo fuelInfo = (FuelStationInfo) value;
                vg0.e(fuelInfo, "");
                return fuelInfo.title;
            case 14:
                FuelStationInfo fuelInfo2 = (FuelStationInfo) value;
                vg0.e(fuelInfo2, "");
                // True exactly when the station has no price.
                return fuelInfo2.price == null;
            case 15:
                FuelStationInfo fuelInfo3 = (FuelStationInfo) value;
                vg0.e(fuelInfo3, "");
                Double price = fuelInfo3.price;
                // A missing price counts as 0.0, so priced and unpriced stations compare on one
                // numeric scale.
                return price == null ? Double.valueOf(0.0) : price;
            case 16:
                FuelStationInfo fuelInfo4 = (FuelStationInfo) value;
                vg0.e(fuelInfo4, "");
                return fuelInfo4.distance;
            case 17:
                FuelStationInfo fuelInfo5 = (FuelStationInfo) value;
                vg0.e(fuelInfo5, "");
                return fuelInfo5.title;
            case 18:
                FuelStationInfo fuelInfo6 = (FuelStationInfo) value;
                vg0.e(fuelInfo6, "");
                return fuelInfo6.distance;
            case 19:
                // With fractional bounds, start 0.5 and end 0.999 with tag t give "150-299:t",
                // since the int cast drops the fraction of 299.7.
                ScaledSpan span = (ScaledSpan) value;
                vg0.e(span, "");
                // Start and end are scaled by 300 before being joined into the key.
                return ((int) (span.start * 300)) + "-" + ((int) (span.end * 300)) + ":" + span.tag;
            case 20:
                FuelStationInfo fuelInfo7 = (FuelStationInfo) value;
                Double storedPrice = fuelInfo7.price;
                // Reads the price as in kind 15, again counting a missing price as 0.0.
                return storedPrice == null ? Double.valueOf(0.0) : storedPrice;
            case 21:
                FuelStationInfo fuelInfo8 = (FuelStationInfo) value;
                return fuelInfo8.distance;
            case 22:
                // Open orders map to 0 and all others to 1, so an ascending sort lists open orders
                // first.
                return ((Order) value).isOpen() ? Integer.valueOf(0) : Integer.valueOf(1);
            case 23:
                // Orders with a positive seq map to 0, so they sort ahead of orders whose seq is
                // zero or below.
                return ((Order) value).seq > 0 ? Integer.valueOf(0) : Integer.valueOf(1);
            case 24:
                return ((Order) value).seq;
            case 25:
                return ((Order) value).createdAt;
            case 26:
                GeoPoint point = (GeoPoint) value;
                return String.format(Locale.US, "", Arrays.copyOf(new Object[]{Double.valueOf(point.latitude), Double.valueOf(point.longitude)}, 2));
            case 27:
                // True for null, so under natural Boolean order null entries sort after non-null
                // ones.
                return Boolean.valueOf(value == null);
            case 28:
                return value;
            default:
                vg0.e((Order) value, "");
                return ((Order) value).id;
        }
    }
}
