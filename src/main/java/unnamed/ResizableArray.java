/*
 * Stores objects by index in an atomic array. When set gets an index past the end, it replaces the
 * array with a larger copy. get returns null instead of failing for such indexes.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ResizableArray {

    /**
     * Volatile so readers see a grown array once set publishes it. Each method reads it once into
     * a local, so it works on one array throughout.
     */
    private volatile AtomicReferenceArray<Object> array;

    public ResizableArray(int capacity) {
        this.array = new AtomicReferenceArray<>(capacity);
    }

    public final int length() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> current = this.array;
        if (index < current.length()) {
            return current.get(index);
        }
        return null;
    }

    // Grows to at least twice the current length when the index is out of range.
    public final void set(int index, Object element) {
        AtomicReferenceArray<Object> current = this.array;
        int length = current.length();
        if (index < length) {
            current.set(index, element);
            return;
        }
        // New length is the larger of twice the old length and index + 1. For example, length 4
        // with index 5 gives 8, and with index 10 gives 11.
        AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(index + 1 < length * 2 ? length * 2 : index + 1);
        for (int position = 0; position < length; position++) {
            grown.set(position, current.get(position));
        }
        grown.set(index, element);
        this.array = grown;
    }
}
