/*
 * Maps long keys to objects through two parallel arrays, kept in ascending key order within the
 * first count slots and searched by binary search. remove only puts the shared TOMBSTONE into the
 * value slot and sets needsGc. gc later slides live entries to the front, and size, indexOfKey,
 * keyAt and valueAt run it first, so their positions count live entries only. put reuses a
 * tombstoned slot at the insertion point, compacts before growing when the arrays are full, and
 * grows them to sizes from a fixed table.
 */
package unnamed;

public final class LongSparseMap implements Cloneable {
    public static final Object TOMBSTONE = new Object();
    public long[] keys;
    public int count;
    public Object[] values;
    public boolean needsGc = false;

    /**
     * Takes the first (1 << i) - 12 that is at least 80: 4, 20 and 52 fall short and i = 7 gives
     * 116, so both arrays start with 116 / 8 = 14 slots.
     */
    public LongSparseMap() {
        int i = 4;
        int size;
        while (true) {
            if (i >= 32) {
                size = 80;
                break;
            }
            size = (1 << i) - 12;
            if (80 <= size) {
                break;
            }
            i++;
        }
        int i3 = size / 8;
        this.keys = new long[i3];
        this.values = new Object[i3];
    }

    public final void clear() {
        int i = this.count;
        Object[] objArr = this.values;
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = null;
        }
        this.count = 0;
        this.needsGc = false;
    }

    public final void gc() {
        int i = this.count;
        long[] jArr = this.keys;
        Object[] objArr = this.values;
        int i2 = 0;
        // Reads with i3 and writes with i2 in order, so keys stay sorted; values [A, TOMBSTONE, B]
        // at keys [1, 2, 3] become [A, B] at keys [1, 3] with count 2.
        for (int i3 = 0; i3 < i; i3++) {
            Object obj = objArr[i3];
            if (obj != TOMBSTONE) {
                if (i3 != i2) {
                    jArr[i2] = jArr[i3];
                    objArr[i2] = obj;
                    objArr[i3] = null;
                }
                i2++;
            }
        }
        this.needsGc = false;
        this.count = i2;
    }

    /**
     * Needs no gc first, because a tombstoned entry keeps its key and the order stays valid;
     * absent or removed keys return the caller's fallback l.
     */
    public final Object get(long j, Long l) {
        int j2 = ArrayUtils.binarySearchLong(this.keys, this.count, j);
        if (j2 >= 0) {
            Object obj = this.values[j2];
            if (obj != TOMBSTONE) {
                return obj;
            }
        }
        return l;
    }

    @Override
    public final Object clone() {
        try {
            LongSparseMap cloned = (LongSparseMap) super.clone();
            // Copies both arrays so later puts on either map don't show in the other; the stored
            // values themselves are shared.
            cloned.keys = this.keys.clone();
            cloned.values = this.values.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public final int indexOfKey(long key) {
        if (this.needsGc) {
            gc();
        }
        return ArrayUtils.binarySearchLong(this.keys, this.count, key);
    }

    public final long keyAt(int i) {
        if (this.needsGc) {
            gc();
        }
        return this.keys[i];
    }

    public final void put(long key, Object value) {
        int binarySearchLong = ArrayUtils.binarySearchLong(this.keys, this.count, key);
        if (binarySearchLong >= 0) {
            this.values[binarySearchLong] = value;
            return;
        }
        int i = ~binarySearchLong;
        int i3 = this.count;
        // A tombstone at the insertion point can take the new key directly, since that slot
        // already sits between its neighbours in key order.
        if (i < i3) {
            Object[] objArr = this.values;
            if (objArr[i] == TOMBSTONE) {
                this.keys[i] = key;
                objArr[i] = value;
                return;
            }
        }
        // Compaction is done only when the arrays are full, and the search repeats because entries
        // have moved.
        if (this.needsGc && i3 >= this.keys.length) {
            gc();
            i = ~ArrayUtils.binarySearchLong(this.keys, this.count, key);
        }
        int i4 = this.count;
        if (i4 >= this.keys.length) {
            // Growth example: 14 full slots give (14 + 1) * 8 = 120; the first table value of at
            // least 120 is 244 at i = 8, so the arrays get 244 / 8 = 30 slots.
            int i5 = (i4 + 1) * 8;
            for (int i7 = 4; i7 < 32; i7++) {
                int i8 = (1 << i7) - 12;
                if (i5 <= i8) {
                    i5 = i8;
                    break;
                }
            }
            int i9 = i5 / 8;
            long[] jArr = new long[i9];
            Object[] objArr = new Object[i9];
            long[] jArr2 = this.keys;
            System.arraycopy(jArr2, 0, jArr, 0, jArr2.length);
            Object[] objArr2 = this.values;
            System.arraycopy(objArr2, 0, objArr, 0, objArr2.length);
            this.keys = jArr;
            this.values = objArr;
        }
        int i10 = this.count - i;
        if (i10 != 0) {
            long[] jArr3 = this.keys;
            System.arraycopy(jArr3, i, jArr3, i + 1, i10);
            Object[] objArr3 = this.values;
            System.arraycopy(objArr3, i, objArr3, i + 1, this.count - i);
        }
        this.keys[i] = key;
        this.values[i] = value;
        this.count++;
    }

    public final void remove(long key) {
        int j = ArrayUtils.binarySearchLong(this.keys, this.count, key);
        if (j >= 0) {
            Object obj = this.values[j];
            Object obj2 = TOMBSTONE;
            if (obj != obj2) {
                this.values[j] = obj2;
                this.needsGc = true;
            }
        }
    }

    public final int size() {
        if (this.needsGc) {
            gc();
        }
        return this.count;
    }

    public final Object valueAt(int i) {
        if (this.needsGc) {
            gc();
        }
        return this.values[i];
    }

    @Override
    public final String toString() {
        // size() compacts first, so count below is the live entry count; 28 chars per entry only
        // presizes the builder.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.count * 28);
        sb.append('{');
        int i = this.count;
        for (int i2 = 0; i2 < i; i2++) {
            if (i2 > 0) {
                sb.append(", ");
            }
            sb.append(keyAt(i2));
            sb.append('=');
            Object valueAt = valueAt(i2);
            // A map stored inside itself prints as a marker instead of recursing into toString.
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
