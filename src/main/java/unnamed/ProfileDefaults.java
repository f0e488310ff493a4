/*
 * Each call builds a fresh list of five fixed templates, with their names passed through
 * Strings.get. ProfileStore.all falls back to element 0 when nothing is stored.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Built-in vehicle templates, one for each type in VehicleProfile.KNOWN_TYPES order; the first is the default vehicle. */
public final class ProfileDefaults {

    /**
     * The private constructor keeps the class from being instantiated, leaving only the static
     * all().
     */
    private ProfileDefaults() {
    }

    public static List<VehicleProfile> all() {
        // Each template's id equals its type, so saving a template unchanged replaces the stored
        // profile of that type.
        return CollectionsKt.listOf(
                new VehicleProfile("lkw", Strings.get("Sattelzug 40 t"), 16.5, 2.55, 4.0, 40.0, 11.5, false, false, false, "lkw"),
                new VehicleProfile("bus", Strings.get("Reisebus"), 13.5, 2.55, 3.8, 19.5, 11.5, false, false, false, "bus"),
                new VehicleProfile("wohnmobil", Strings.get("Wohnmobil"), 7.5, 2.35, 3.2, 3.5, 2.0, false, false, false, "wohnmobil"),
                new VehicleProfile("auto", Strings.get("Auto"), 4.5, 1.9, 1.6, 2.0, 1.0, false, false, false, "auto"),
                new VehicleProfile("motorrad", Strings.get("Motorrad"), 2.2, 0.9, 1.4, 0.3, 0.2, false, false, false, "motorrad"));
    }
}
