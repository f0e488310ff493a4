package unnamed;

/** How a fuel search picks its station (FuelSpec.mode); no caller names a mode yet. */
public enum FuelMode {
}
