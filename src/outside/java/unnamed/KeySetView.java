/*
 * Read-only set view whose membership test goes through the map, while iteration, size and array
 * copying go through the list. The two must hold the same keys: contains is true exactly when
 * map.get returns non-null, whatever the list holds.
 */
package unnamed;

import java.util.Iterator;

public final class KeySetView extends IndexedImmutableSet {
    public final transient ImmutableMap map;
    public final transient ImmutableList list;

    public KeySetView(ImmutableMap immutableMap, ImmutableList immutableList) {
        super(2);
        this.map = immutableMap;
        this.list = immutableList;
    }

    @Override
    public final boolean contains(Object object) {
        boolean found = this.map.get(object) != null;
        return found;
    }

    @Override
    public final int copyIntoArray(Object[] array) {
        return this.list.copyIntoArray(array);
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.list.size();
    }
}
