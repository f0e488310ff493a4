/*
 * Maps alert type keys to display labels, each an emoji prefix joined to a translated German term,
 * and gives each type a lifetime in milliseconds. Both methods use the same key strings. A key
 * absent from the duration switch silently gets the two-hour default, so a new type needs an entry
 * in both places.
 */
package unnamed;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class AlertTypes {

    public static LinkedHashMap alertTypeMap() {
        Pair[] pairs = new Pair[9];

        pairs[0] = new Pair("blitzer",        "📸 ".concat(Strings.translate("Mobiler Blitzer")));
        pairs[1] = new Pair("stau",           "🚗 ".concat(Strings.translate("Stau")));
        pairs[2] = new Pair("unfall",         "💥 ".concat(Strings.translate("Unfall")));
        pairs[3] = new Pair("hindernis",      "🧱 ".concat(Strings.translate("Hindernis")));
        pairs[4] = new Pair("glaette",        "🧊 ".concat(Strings.translate("Glätte")));
        pairs[5] = new Pair("gefahrenstelle", "⚠ ".concat(Strings.translate("Gefahrenstelle")));
        // "gefahr" and "gefahrenstelle" translate the same term, so both types show an identical
        // label.
        pairs[6] = new Pair("gefahr",         "⚠ ".concat(Strings.translate("Gefahrenstelle")));
        pairs[7] = new Pair("sperrung",       "⛔ ".concat(Strings.translate("Sperrung")));
        pairs[8] = new Pair("baustelle",      "🚧 ".concat(Strings.translate("Baustelle")));

        // The map keeps insertion order, so iteration follows the pair array from index 0 to 8.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(9));
        MapsKt.putAll(map, pairs);
        return map;
    }

    /**
     * Switching on a String throws NullPointerException for a null type, while any unknown type
     * falls through to the default.
     */
    public static long durationFor(String type) {
        switch (type) {

            case "blitzer":
            case "baustelle":
                // 7 * 24 * 3_600_000 = 604_800_000 ms, one week; the L on the last factor makes
                // the product long.
                return 7 * 24 * 3_600_000L;
            case "stau":
            case "unfall":
                return 3_600_000L;
            case "sperrung":
                return 6 * 3_600_000L;
            case "gefahr":
            case "glaette":
            case "gefahrenstelle":
            case "hindernis":
                return 3 * 3_600_000L;

            // Two hours, 7_200_000 ms, for any type not listed above.
            default:
                return 2 * 3_600_000L;
        }
    }
}
