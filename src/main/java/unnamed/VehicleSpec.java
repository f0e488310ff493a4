package unnamed;

/** Base of the search targets; FuelSpec is the fuel one. */
public abstract class VehicleSpec {
}
