/*
 * Maps a vehicle type key to a symbol and a translated name. Both switches use the same four keys,
 * and any other key falls to the truck entries.
 */
package unnamed;

/** Symbol and name of each vehicle type (VehicleProfile.KNOWN_TYPES); unknown types count as trucks. */
public final class TruckTypes {

    private TruckTypes() {
    }

    public static String label(String type) {
        // A String switch compares with equals(), so a null type throws a NullPointerException
        // instead of reaching default.
        switch (type) {
            case "bus":
                return "🚌";
            case "wohnmobil":
                return "🚐";
            case "auto":
                return "🚗";
            case "motorrad":
                return "🏍";
            default:
                return "🚛";
        }
    }

    public static String description(String type) {
        switch (type) {
            case "bus":
                // The German name is the translation key, so it is shown as it is when the current
                // language has no translation.
                return Strings.get("Bus");
            case "wohnmobil":
                return Strings.get("Wohnmobil");
            case "auto":
                return Strings.get("Auto");
            case "motorrad":
                return Strings.get("Motorrad");
            default:
                return Strings.get("LKW");
        }
    }
}
