package unnamed;

/** An address found around a postal-code line, with its score, its role and its distance to the role label. */
public final class AddressCandidate {
    public final Address address;
    public final int score;
    public final AddressRole role;
    public final double distance;

    public AddressCandidate(Address address, int score, AddressRole role, double distance) {
        this.address = address;
        this.score = score;
        this.role = role;
        this.distance = distance;
    }
}
