/*
 * Wraps an ArrayList as a List that refuses null elements, forwarding every read and most writes
 * straight to that list. Only add(int, Object) and set check for null; AbstractList sends
 * add(Object), addAll and list-iterator writes through these two, so those are covered as well.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class NonNullList extends AbstractList implements RandomAccess {
    /**
     * The list passed in is shared, not copied, so changes made directly on it bypass the null
     * check and show up here.
     */
    public final ArrayList delegate;

    public NonNullList(ArrayList arrayList) {
        Objects.requireNonNull(arrayList);
        this.delegate = arrayList;
    }

    @Override
    public final void add(int i, Object obj) {
        // The check runs before the delegate is touched, so a rejected null leaves the list
        // unchanged.
        if (obj == null) {
            throw new NullPointerException("Element must be non-null");
        }
        this.delegate.add(i, obj);
    }

    @Override
    public final void clear() {
        this.delegate.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.delegate.contains(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hash come from the delegate, so this wrapper equals any List holding the
        // same elements in the same order.
        return this.delegate.equals(obj);
    }

    @Override
    public final Object get(int i) {
        return this.delegate.get(i);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final int indexOf(Object obj) {
        return this.delegate.indexOf(obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return this.delegate.lastIndexOf(obj);
    }

    @Override
    public final boolean remove(Object obj) {
        return this.delegate.remove(obj);
    }

    @Override
    public final Object remove(int i) {
        return this.delegate.remove(i);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.delegate.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        return this.delegate.retainAll(collection);
    }

    @Override
    public final Object set(int i, Object obj) {
        if (obj == null) {
            throw new NullPointerException("Element must be non-null");
        }
        return this.delegate.set(i, obj);
    }

    @Override
    public final int size() {
        return this.delegate.size();
    }

    @Override
    public final Object[] toArray() {
        return this.delegate.toArray();
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        return this.delegate.toArray(objArr);
    }
}
