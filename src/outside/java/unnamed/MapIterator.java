/*
 * One iterator class serving a SimpleMap's entries, keys or values: mode 0 returns entries, 1
 * returns keys, and any other mode returns values. Each next call checks for modification,
 * bounds-checks nextIndex against the map length, and records the returned slot in index. It then
 * advances nextIndex and calls moveToNext. The constructor stores the map's modCount as
 * expectedModCount and calls moveToNext once before the first next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MapIterator extends MapIteratorBase implements Iterator, IteratorMarker {
    public final int mode;

    @Override
    public final Object next() {
        switch (mode) {
            case 0: {
                // Runs checkForComodification before reading; the constructor stores
                // source.modCount as expectedModCount for this check.
                checkForComodification();
                int i = nextIndex;
                SimpleMap target = (SimpleMap) map;
                if (i >= target.length) {
                    throw new NoSuchElementException();
                }
                // Trace: with nextIndex 2, this returns slot 2, sets index to 2 and sets nextIndex
                // to 3 before moveToNext runs.
                nextIndex = i + 1;
                index = i;
                // The entry is built from the map and slot number rather than from a copied key
                // and value.
                MapEntry entry = new MapEntry(target, i);
                moveToNext();
                return entry;
            }
            case 1: {
                checkForComodification();
                int i = nextIndex;
                SimpleMap target = (SimpleMap) map;
                if (i >= target.length) {
                    throw new NoSuchElementException();
                }
                nextIndex = i + 1;
                index = i;
                Object obj = target.keys[i];
                moveToNext();
                return obj;
            }
            default: {
                checkForComodification();
                int i = nextIndex;
                SimpleMap target = (SimpleMap) map;
                if (i >= target.length) {
                    throw new NoSuchElementException();
                }
                nextIndex = i + 1;
                index = i;
                Object[] objArr = target.values;
                // The values array is checked for null before indexing; index equals i at this
                // point.
                Checks.checkNotNull(objArr);
                Object obj2 = objArr[index];
                moveToNext();
                return obj2;
            }
        }
    }

    public MapIterator(SimpleMap source, int i) {
        super(0);
        this.mode = i;
        Checks.checkParameter(source, "map");
        this.map = source;
        // index -1 means no element has been returned yet.
        this.index = -1;
        this.expectedModCount = source.modCount;
        moveToNext();
    }
}
