package unnamed;

/** The role a role label gives the address beside it on a delivery note. */
public enum AddressRole {
    IGNORE,
    PICKUP,
    DELIVERY
}
