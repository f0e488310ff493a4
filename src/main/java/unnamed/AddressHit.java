/*
 * Immutable address value with street, zip, city and country code. equals compares all four
 * fields, hashCode folds their hashes together, and toString prints them in a fixed order.
 */
package unnamed;

import java.util.Objects;

/** Ein Adress-Treffer. */
public final class AddressHit {
    public final String street;
    public final String zip;
    public final String city;
    public final String countryCode;

    public AddressHit(String street,String zip,String city,String countryCode) {
        this.street=street;
        this.zip=zip;
        this.city=city;
        this.countryCode=countryCode;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this==o) {
            return true
                    ;
        }
        if (!(o instanceof AddressHit)) {
            return false;
        }
        AddressHit addressHit=(AddressHit) o;
        // Objects.equals lets two null fields count as equal, so equals accepts nulls in any
        // field.
        return Objects.equals(this.street,addressHit.street) && Objects.equals(this.zip,addressHit.zip) && Objects.equals(this.city,addressHit.city) && Objects.equals(this.countryCode,addressHit.countryCode);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Calls each field's hashCode directly, so all four fields must be non-null here; street,
        // zip and city are folded with factor 31, the result is multiplied by 31 again, and the
        // country-code hash is added.
        return this.countryCode.hashCode()+((this.street.hashCode()*31+this.zip.hashCode())*31+this.city.hashCode())*31;
    }

    @Override // java.lang.Object
    public String toString() {
        return "AddrHit(street="+this.street+", zip="+this.zip+", city="+this.city+", countryCode="+this.countryCode+")";
    }
}
