/*
 * A live Collection view over the values of an IndexedTable. Lookups and removals go straight to
 * the table, with 1 passed as the selector to getEntry, toArray and TableIterator. Adding is
 * refused with UnsupportedOperationException. Changes made through the view alter the table, and
 * changes to the table show in the view.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class TableCollectionView implements Collection {
    public final IndexedTable table;

    public TableCollectionView(IndexedTable table) {
        this.table = table;
    }

    @Override
    public final boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        table.clearAll();
    }

    @Override
    public final boolean contains(Object object) {
        return table.indexOfValue(object) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        // An empty argument returns true; each element costs one indexOfValue lookup.
        for (Object object : collection) {
            if (!contains(object)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return table.getSize() == 0;
    }

    @Override
    public final Iterator iterator() {
        return new TableIterator(table, 1);
    }

    @Override
    public final boolean remove(Object object) {
        IndexedTable map = table;
        // Only the single index that indexOfValue reports is removed, so a value stored more than
        // once can remain after one call.
        int index = map.indexOfValue(object);
        if (index >= 0) {
            map.removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        boolean modified = false;
        IndexedTable map = table;
        int size = map.getSize();
        // The loop treats removeAt as shifting later entries down, so i and size step back to
        // recheck the same slot. For example, with entries [a, b, c] and argument {a, b}: i=0
        // removes a, b moves to slot 0 and is tested next.
        for (int i = 0; i < size; i++) {
            if (collection.contains(map.getEntry(i, 1))) {
                map.removeAt(i);
                i--;
                size--;
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean modified = false;
        IndexedTable map = table;
        int size = map.getSize();
        for (int i = 0; i < size; i++) {
            // Same stepping as removeAll, with the membership test inverted.
            if (!collection.contains(map.getEntry(i, 1))) {
                map.removeAt(i);
                i--;
                size--;
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public final int size() {
        return table.getSize();
    }

    @Override
    public final Object[] toArray() {
        IndexedTable map = table;
        Object[] result = new Object[map.getSize()];
        // The copy's length is fixed from getSize before the loop, and each slot is filled with
        // getEntry using the same selector 1.
        for (int i = 0; i < result.length; i++) {
            result[i] = map.getEntry(i, 1);
        }
        return result;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return table.toArray(1, array);
    }
}
