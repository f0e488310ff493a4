/*
 * Map.Entry view of one slot in a MapBuilder's parallel keys and values arrays. It records the
 * map's modCount when created, and every key or value access and setValue checks it first. Once
 * the map's modCount has changed they throw ConcurrentModificationException. setValue writes
 * straight into the backing values array and creates that array on first use.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class MapEntryView implements Map.Entry, MutableEntry {
    public final MapBuilder map;
    public final int index;
    public final int modCount;

    public MapEntryView(MapBuilder map, int i) {
        Intrinsics.checkNotNullParameter(map, "map");
        this.map = map;
        this.index = i;
        this.modCount = map.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.modCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            if (Intrinsics.areEqual(entry.getKey(), getKey()) && Intrinsics.areEqual(entry.getValue(), getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return this.map.keys[this.index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        Object[] values = this.map.values;
        // The values array may not exist yet; reading a value before any has been set fails this
        // check.
        Intrinsics.checkNotNull(values);
        return values[this.index];
    }

    @Override
    public final int hashCode() {
        int keyHash;
        Object key = getKey();
        int valueHash = 0;
        if (key != null) {
            keyHash = key.hashCode();
        } else {
            keyHash = 0;
        }
        Object value = getValue();
        if (value != null) {
            valueHash = value.hashCode();
        }
        // Key hash XOR value hash with null counted as 0, the standard Map.Entry formula, so it
        // agrees with equals above.
        return keyHash ^ valueHash;
    }

    @Override
    public final Object setValue(Object obj) {
        checkForComodification();
        MapBuilder mapBuilder = this.map;
        mapBuilder.checkIsMutable();
        Object[] values = mapBuilder.values;
        if (values == null) {
            // Sized to keys.length so every key slot has a matching value slot.
            int length = mapBuilder.keys.length;
            if (length < 0) {
                throw new IllegalArgumentException("capacity must be non-negative.");
            }
            values = new Object[length];
            mapBuilder.values = values;
        }
        int i = this.index;
        // Returns the old value, or null if none was stored in that slot.
        Object previous = values[i];
        values[i] = obj;
        return previous;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
