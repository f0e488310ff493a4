package unnamed;

/** The pickup and the delivery address read from a delivery note (null where none was found). */
public final class AddressResult {
    public final Address pickup;
    public final Address delivery;

    public AddressResult(Address pickup, Address delivery) {
        this.pickup = pickup;
        this.delivery = delivery;
    }
}
