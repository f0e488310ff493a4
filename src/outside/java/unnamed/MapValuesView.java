/*
 * Live view of a BuilderMap's values: reads and removals go straight to the map, so changes show
 * up on both sides, while adding is refused because a value alone has no key.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class MapValuesView extends AbstractCollection implements Collection, MutableCollectionMarker {
    public final BuilderMap map;

    public MapValuesView(BuilderMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object element) {
        return this.map.containsValue(element);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        BuilderMap map = this.map;
        map.getClass();
        return new MapIterator(map, 2);
    }

    @Override
    public final boolean remove(Object element) {
        BuilderMap map = this.map;
        // checkMutable is called before searching, even when the value turns out to be absent.
        map.checkMutable();
        // Only the entry at the one index indexOfValue returns is removed; a negative index means
        // no match.
        int index = map.indexOfValue(element);
        if (index < 0) {
            return false;
        }
        map.removeEntryAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        this.map.checkMutable();
        // The inherited removeAll and retainAll walk iterator() and remove entries through it.
        return super.removeAll(elements);
    }

    @Override
    public final boolean retainAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        this.map.checkMutable();
        return super.retainAll(elements);
    }

    @Override
    public final int size() {
        // size reads entryCount directly from the map.
        return this.map.entryCount;
    }
}
