/*
 * A Set kept in two parallel arrays: hashes holds element hash codes ordered by hash, array holds
 * the elements at the same indexes, and size counts the used prefix. Lookups binary-search the
 * hashes through ContainerSearch, then scan neighbouring equal hashes with equals; null is stored
 * with hash 0 and matched by identity. add inserts at the complement of a failed search and shifts
 * the tail right, growing when full. removeAt shifts left or copies into smaller arrays. Arrays of
 * length 4 and 8 are recycled through two static pools shared by every instance, guarded by
 * locking the class.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class HashArraySet implements Collection, Set {
    /**
     * Shared zero-length arrays for an empty set; freeArrays ignores them because their length is
     * 0.
     */
    public static final int[] EMPTY_HASHES = new int[0];
    public static final Object[] EMPTY_ARRAY = new Object[0];
    // Pooled arrays of capacity 4, chained through element 0.
    public static Object[] baseCache;
    /**
     * Number of arrays chained from baseCache, kept at 10 or fewer by freeArrays.
     */
    public static int baseCacheSize;
    // Pooled arrays of capacity 8, chained through element 0.
    public static Object[] twiceBaseCache;
    /**
     * Number of arrays chained from twiceBaseCache, also kept at 10 or fewer.
     */
    public static int twiceBaseCacheSize;
    /**
     * Hash codes parallel to array; only the first size entries are meaningful, and pooled arrays
     * may hold stale values past that.
     */
    public int[] hashes;
    public Object[] array;
    public int size;
    /**
     * Built on the first iterator call and reused afterwards.
     */
    public IndexedCollectionViews views;

    @Override // java.util.Collection, java.util.Set
    public final Object[] toArray() {
        int count = this.size;
        Object[] result = new Object[count];
        // Copies only the first size slots, so spare capacity never appears in the result.
        System.arraycopy(this.array, 0, result, 0, count);
        return result;
    }

    @Override // java.util.Collection, java.util.Set
    public final Object[] toArray(Object[] target) {
        // A too-short target is replaced by a new array of its component type. A longer one gets
        // null right after the last element, as Collection.toArray specifies.
        if (target.length < this.size) {
            target = (Object[]) Array.newInstance(target.getClass().getComponentType(), this.size);
        }
        System.arraycopy(this.array, 0, target, 0, this.size);
        int length = target.length;
        int count = this.size;
        if (length > count) {
            target[count] = null;
        }
        return target;
    }

    public HashArraySet(int capacity) {
        // Capacity 0 shares the empty arrays; 4 or 8 may take pooled arrays.
        if (capacity == 0) {
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
        } else {
            allocArrays(capacity);
        }
        this.size = 0;
    }

    // Returns arrays of capacity 4 or 8 to the shared pool, which holds at most 10 of each.
    public static void freeArrays(int[] oldHashes, Object[] oldArray, int count) {
        // Only hashes lengths 8 and 4 are pooled; arrays of any other length are simply dropped.
        if (oldHashes.length == 8) {
            synchronized (HashArraySet.class) {
                // When a pool already holds 10, these arrays are not kept.
                if (twiceBaseCacheSize < 10) {
                    oldArray[0] = twiceBaseCache;
                    oldArray[1] = oldHashes;
                    // Clears element slots from count - 1 down to 2 so the pooled array holds no
                    // old elements; slot 0 takes the chain link and slot 1 the hashes array, so
                    // both come back together.
                    for (int position = count - 1; position >= 2; position--) {
                        oldArray[position] = null;
                    }
                    twiceBaseCache = oldArray;
                    twiceBaseCacheSize++;
                }
            }
        } else if (oldHashes.length == 4) {
            synchronized (HashArraySet.class) {
                if (baseCacheSize < 10) {
                    oldArray[0] = baseCache;
                    oldArray[1] = oldHashes;
                    for (int position = count - 1; position >= 2; position--) {
                        oldArray[position] = null;
                    }
                    baseCache = oldArray;
                    baseCacheSize++;
                }
            }
        }
    }

    // Takes arrays of capacity 4 or 8 from the shared pool when one is available.
    public final void allocArrays(int capacity) {
        // Overwrites this.hashes and this.array outright, so every caller saves the old arrays
        // first to copy from and release them.
        if (capacity == 8) {
            synchronized (HashArraySet.class) {
                Object[] cached = twiceBaseCache;
                if (cached != null) {
                    this.array = cached;
                    twiceBaseCache = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    // Unlinks the taken array by clearing its link and hashes slots; the pooled
                    // hashes keep stale values, which size makes irrelevant.
                    cached[1] = null;
                    cached[0] = null;
                    twiceBaseCacheSize--;
                    return;
                }
            }
        } else if (capacity == 4) {
            synchronized (HashArraySet.class) {
                Object[] cached = baseCache;
                if (cached != null) {
                    this.array = cached;
                    baseCache = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    baseCacheSize--;
                    return;
                }
            }
        }
        // Used for any other capacity, or when the matching pool is empty.
        this.hashes = new int[capacity];
        this.array = new Object[capacity];
    }

    @Override // java.util.Collection, java.util.Set
    public final void clear() {
        int count = this.size;
        // An empty set already holds the shared empty arrays, so there is nothing to release.
        if (count != 0) {
            freeArrays(this.hashes, this.array, count);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
        }
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean contains(Object obj) {
        // null is found through hash 0 and identity; other objects through hashCode and equals.
        return (obj == null ? indexOfNull() : indexOf(obj.hashCode(), obj)) >= 0;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    // Returns the index of the element, or the bitwise complement of its insertion point.
    public final int indexOf(int hash, Object obj) {
        int count = this.size;
        if (count == 0) {
            return -1;
        }
        // A negative result means no element has this hash and is returned as is; add takes its
        // complement as the insertion point.
        int found = ContainerSearch.binarySearch(count, this.hashes, hash);
        if (found < 0 || obj.equals(this.array[found])) {
            return found;
        }
        // Several elements can share a hash, so the equal-hash run is scanned forward from the
        // hit, then backward.
        int end = found + 1;
        while (end < count && this.hashes[end] == hash) {
            if (obj.equals(this.array[end])) {
                return end;
            }
            end++;
        }
        for (int position = found - 1; position >= 0 && this.hashes[position] == hash; position--) {
            if (obj.equals(this.array[position])) {
                return position;
            }
        }
        // Not found returns the complement of the slot just past the run. Example: hashes [3, 5,
        // 5, 9] with an absent element of hash 5 leaves end at 3 and returns ~3 = -4, so add
        // inserts at index 3.
        return ~end;
    }

    public final int indexOfNull() {
        int count = this.size;
        if (count == 0) {
            return -1;
        }
        // Same search as indexOf with hash 0, but compared by identity because null has no equals.
        // Non-null elements whose hash is 0 share this run.
        int found = ContainerSearch.binarySearch(count, this.hashes, 0);
        if (found < 0 || this.array[found] == null) {
            return found;
        }
        int end = found + 1;
        while (end < count && this.hashes[end] == 0) {
            if (this.array[end] == null) {
                return end;
            }
            end++;
        }
        for (int position = found - 1; position >= 0 && this.hashes[position] == 0; position--) {
            if (this.array[position] == null) {
                return position;
            }
        }
        return ~end;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean isEmpty() {
        if (this.size <= 0) {
            return true;
        }
        return false;
    }

    @Override // java.util.Collection, java.util.Set
    public final Iterator iterator() {
        // The views object and its key view are both created on first use and cached, so later
        // calls reuse them.
        if (this.views == null) {
            this.views = new IndexedCollectionViews(1, this);
        }
        CollectionViews collectionViews = this.views;
        if (collectionViews.keyView == null) {
            collectionViews.keyView = new ViewSet(collectionViews, 1);
        }
        return ((ViewSet) collectionViews.keyView).iterator();
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean remove(Object obj) {
        int index;
        if (obj == null) {
            index = indexOfNull();
        } else {
            index = indexOf(obj.hashCode(), obj);
        }
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    // Shrinks the backing arrays when they are large and less than a third full.
    public final void removeAt(int index) {
        Object[] oldArray = this.array;
        Object removed = oldArray[index];
        int count = this.size;
        // Removing the only element returns the arrays to the pool and goes back to the shared
        // empty arrays.
        if (count <= 1) {
            freeArrays(this.hashes, oldArray, count);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
            return;
        }
        int[] oldHashes = this.hashes;
        int length = oldHashes.length;
        // Shrinks only arrays longer than 8 that are under a third full. For example, count 7 in
        // length 24 moves into 8 slots (pooled if available), and count 12 in length 48 moves into
        // 12 + 6 = 18.
        if (length > 8 && count < oldHashes.length / 3) {
            allocArrays(count > 8 ? count + (count >> 1) : 8);
            // size drops first, then the prefix before index and the tail after it are copied into
            // the new arrays, skipping the removed slot.
            this.size--;
            if (index > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, index);
                System.arraycopy(oldArray, 0, this.array, 0, index);
            }
            int newSize = this.size;
            if (index < newSize) {
                int next = index + 1;
                System.arraycopy(oldHashes, next, this.hashes, index, newSize - index);
                System.arraycopy(oldArray, next, this.array, index, this.size - index);
            }
            return;
        }
        // Without a shrink, the tail shifts left in place.
        int newSize = count - 1;
        this.size = newSize;
        if (index < newSize) {
            int next = index + 1;
            System.arraycopy(oldHashes, next, oldHashes, index, newSize - index);
            Object[] currentArray = this.array;
            System.arraycopy(currentArray, next, currentArray, index, this.size - index);
        }
        // Nulls the vacated last element slot so the array no longer references it; the stale hash
        // there is ignored because of size.
        this.array[this.size] = null;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean removeAll(Collection collection) {
        Iterator it = collection.iterator();
        boolean changed = false;
        while (it.hasNext()) {
            // Each element of the collection removes at most one match; the result is true if
            // anything was removed.
            changed |= remove(it.next());
        }
        return changed;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean retainAll(Collection collection) {
        boolean changed = false;
        // Walks from the end so the left shift in removeAt never moves an unvisited element into
        // an index already passed.
        for (int i = this.size - 1; i >= 0; i--) {
            if (!collection.contains(this.array[i])) {
                removeAt(i);
                changed = true;
            }
        }
        return changed;
    }

    @Override // java.util.Collection, java.util.Set
    public final int size() {
        return this.size;
    }

    // Keeps elements ordered by hash; grows to 4, then 8, then by half of the current size.
    @Override // java.util.Collection, java.util.Set
    public final boolean add(Object obj) {
        int index;
        int hash;
        if (obj == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = obj.hashCode();
            index = indexOf(hash, obj);
        }
        // An equal element is already present, so the set is unchanged.
        if (index >= 0) {
            return false;
        }
        int insertAt = ~index;
        int count = this.size;
        int[] currentHashes = this.hashes;
        // Growth when full: an empty set gets 4, 4 elements get 8, and 8 or more get one and a
        // half times the count, for example 8 to 12 and 12 to 18.
        if (count >= currentHashes.length) {
            int newCapacity = 4;
            if (count >= 8) {
                newCapacity = (count >> 1) + count;
            } else if (count >= 4) {
                newCapacity = 8;
            }
            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            allocArrays(newCapacity);
            int[] newHashes = this.hashes;
            if (newHashes.length > 0) {
                // Both old arrays are copied whole, then freeArrays returns them to the pool if
                // their length was 4 or 8.
                System.arraycopy(oldHashes, 0, newHashes, 0, oldHashes.length);
                System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
            }
            freeArrays(oldHashes, oldArray, this.size);
        }
        int newCount = this.size;
        // Shifts the tail right by one to open insertAt, keeping the hash order.
        if (insertAt < newCount) {
            int[] shiftedHashes = this.hashes;
            System.arraycopy(shiftedHashes, insertAt, shiftedHashes, insertAt + 1, newCount - insertAt);
            Object[] shiftedArray = this.array;
            System.arraycopy(shiftedArray, insertAt, shiftedArray, insertAt + 1, this.size - insertAt);
        }
        this.hashes[insertAt] = hash;
        this.array[insertAt] = obj;
        this.size++;
        return true;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean addAll(Collection collection) {
        // Reserves the combined size once before adding, so the per-element add rarely grows;
        // duplicates still count toward the reserved room. For example, 3 elements plus 5 reserve
        // 8 slots.
        int required = this.size + collection.size();
        int[] currentHashes = this.hashes;
        boolean changed = false;
        if (currentHashes.length < required) {
            int[] oldHashes = currentHashes;
            Object[] oldArray = this.array;
            allocArrays(required);
            int count = this.size;
            if (count > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, count);
                System.arraycopy(oldArray, 0, this.array, 0, this.size);
            }
            freeArrays(oldHashes, oldArray, this.size);
        }
        for (Object obj : collection) {
            changed |= add(obj);
        }
        return changed;
    }

    @Override // java.util.Collection, java.util.Set
    public final int hashCode() {
        int[] currentHashes = this.hashes;
        int count = this.size;
        int result = 0;
        // Sums the stored hashes, with null counted as 0, matching the Set rule that a set's hash
        // is the sum of its element hashes.
        for (int i = 0; i < count; i++) {
            result += currentHashes[i];
        }
        return result;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set = (Set) obj;
            // Equal size plus every element being contained in the other set means equal.
            if (this.size != set.size()) {
                return false;
            }
            int i = 0;
            try {
                while (i < this.size) {
                    if (!set.contains(this.array[i])) {
                        return false;
                    }
                    i++;
                }
                return true;
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // Reserves about 14 characters per element. A set that contains itself prints "(this Set)"
        // in that place, so printing does not recurse.
        StringBuilder sb = new StringBuilder(this.size * 14);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object obj = this.array[i];
            if (obj != this) {
                sb.append(obj);
            } else {
                sb.append("(this Set)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
