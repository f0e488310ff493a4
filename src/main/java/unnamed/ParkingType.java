package unnamed;

/** Kind of a truck parking place, in the order of ParkingSpot's labels. */
public enum ParkingType {
    TRUCK_PARKING,
    TRUCK_STOP,
    SERVICES,
    REST_AREA
}
