/*
 * Walks an IndexedCollection by array position and yields keys, entries or values depending on
 * kind. Each call checks the collection's modCount so that outside changes fail fast. The cursor
 * holds the next position, or -1 once the walk is done. remove deletes the last returned key and
 * steps the cursor back by one.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedCollectionIterator implements Iterator {
    public final IndexedCollection collection;
    public final int kind;
    public final IndexedCollection source;
    public int lastReturned = -1;
    public int expectedModCount;
    public int cursor;

    public IndexedCollectionIterator(IndexedCollection collection, int kind) {
        this.kind = kind;
        this.source = collection;
        this.collection = collection;
        this.expectedModCount = collection.modCount;
        // An empty collection starts at -1, so hasNext is false at once.
        this.cursor = collection.isEmpty() ? -1 : 0;
    }

    @Override
    public final boolean hasNext() {
        return this.cursor >= 0;
    }

    @Override
    public final Object next() {
        IndexedCollection c = this.collection;
        if (c.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        int pos = this.cursor;
        this.lastReturned = pos;

        IndexedCollection src = this.source;
        Object result;
        // Kind 0 yields the key at pos, kind 1 an entry view bound to pos, and any other kind the
        // value at pos.
        switch (this.kind) {
            case 0:
                Object marker = IndexedCollection.MARKER;
                result = src.getKeys()[pos];
                break;
            case 1:
                result = new IndexedEntry2(src, pos);
                break;
            default:
                marker = IndexedCollection.MARKER;
                result = src.getValues()[pos];
                break;
        }

        int next = this.cursor + 1;
        // Example with size 3: positions 0, 1 and 2 are returned, and after 2 the cursor becomes
        // -1, so hasNext turns false.
        this.cursor = next >= c.size ? -1 : next;
        return result;
    }

    @Override
    public final void remove() {
        IndexedCollection c = this.collection;
        if (c.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        int pos = this.lastReturned;
        boolean canRemove = pos >= 0;
        if (!canRemove) {
            throw new IllegalStateException("no calls to next() since the last call to remove()");
        }
        // This increment must equal the step the collection's remove adds to modCount. Otherwise
        // the next call on this iterator throws ConcurrentModificationException.
        this.expectedModCount += 32;
        c.remove(c.getKeys()[pos]);
        this.cursor = this.cursor - 1;
        // Resetting lastReturned makes a second remove without an intervening next throw
        // IllegalStateException.
        this.lastReturned = -1;
    }
}
