/*
 * Keeps entries in insertion order; clearAll disposes each one in that order before emptying the
 * map.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class ItemRegistry {
    public final LinkedHashMap entries = new LinkedHashMap();

    public final void clearAll() {
        LinkedHashMap entries = this.entries;
        for (ItemEntry entry : (Collection<ItemEntry>) entries.values()) {
            entry.dispose();
        }
        entries.clear();
    }
}
