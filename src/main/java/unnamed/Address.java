package unnamed;

/** A postal address read from a picture; note is the text that stood in parentheses beside the street. */
public final class Address {
    public final String name;
    public final String street;
    public final String houseNumber;
    public final String postalCode;
    public final String city;
    public final String countryCode;
    public final String note;

    public Address(String name, String street, String houseNumber, String postalCode, String city, String countryCode, String note) {
        this.name = name;
        this.street = street;
        this.houseNumber = houseNumber;
        this.postalCode = postalCode;
        this.city = city;
        this.countryCode = countryCode;
        this.note = note;
    }
}
