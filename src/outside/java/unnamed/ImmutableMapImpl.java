/*
 * A read-only Map holding exactly one mapping, with the key at keyValues[0] and the value at
 * keyValues[1]. Kind picks which family of view classes backs entrySet, keySet and values. Each
 * view is built on first use and cached in a transient field, and the caches are shared:
 * containsValue uses the values view, and hashCode and toString use the entry set. Every mutator
 * throws UnsupportedOperationException, size is 1 and isEmpty is false.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ImmutableMapImpl implements Map, Serializable {

    /**
     * Only slots 0 (key) and 1 (value) are read. It is transient, so Java's default serialization
     * does not write it.
     */
    public final transient Object[] keyValues;
    /**
     * Selects the view classes: 0 uses the Single* types, 1 the Sole* types, and every other value
     * the Lone* types.
     */
    public final int kind;
    /**
     * These caches are null until first requested, and again after default deserialization,
     * because they are transient.
     */
    public transient AbstractCollection entrySetCache;
    public transient AbstractCollection valuesCache;
    public transient AbstractCollection keySetCache;

    public ImmutableMapImpl(int kind, Object[] keyValues) {
        this.kind = kind;
        this.keyValues = keyValues;
    }

    @Override
    public final void clear() {
        // Each kind throws, so the mapping can never change after construction.
        if (kind == 0) {
            throw new UnsupportedOperationException();
        }

        if (kind == 1) {
            throw new UnsupportedOperationException();
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean containsKey(Object key) {
        switch (kind) {
            // containsKey relies on get, and get returns null only for a null or non-matching key,
            // so containsKey(null) is false rather than an exception.
            case 0: return get(key) != null;
            case 1: return get(key) != null;
            default: return get(key) != null;
        }
    }

    @Override
    public final boolean containsValue(Object value) {
        if (kind == 0) {
            // values() fills and reads the same valuesCache, so both methods work on one view
            // object.
            SingleSlotList vs = (SingleSlotList) valuesCache;
            if (vs == null) {
                vs = new SingleSlotList(1, keyValues);
                valuesCache = vs;
            }

            return vs.contains(value);
        }

        if (kind == 1) {
            SoleSlotList vs = (SoleSlotList) valuesCache;
            if (vs == null) {
                vs = new SoleSlotList(1, keyValues);
                valuesCache = vs;
            }

            return vs.contains(value);
        }

        LoneSlotList vs = (LoneSlotList) valuesCache;
        if (vs == null) {
            vs = new LoneSlotList(1, keyValues);
            valuesCache = vs;
        }

        return vs.contains(value);
    }

    @Override
    public final Set entrySet() {
        if (kind == 0) {
            // hashCode and toString reuse this cached entry set instead of building their own.
            SingleEntrySet esc = (SingleEntrySet) entrySetCache;
            if (esc == null) {
                esc = new SingleEntrySet(this, keyValues);
                entrySetCache = esc;
            }

            return esc;
        }

        if (kind == 1) {
            SoleEntrySet esc = (SoleEntrySet) entrySetCache;
            if (esc == null) {
                esc = new SoleEntrySet(this, keyValues);
                entrySetCache = esc;
            }

            return esc;
        }

        LoneEntrySet esc1 = (LoneEntrySet) entrySetCache;
        if (esc1 == null) {
            esc1 = new LoneEntrySet(this, keyValues);
            entrySetCache = esc1;
        }

        return esc1;
    }

    @Override
    public final boolean equals(Object object) {
        if (kind == 0) {
            // The same instance is equal and a non-Map never is. Otherwise the result is the
            // comparison of the two entry sets.
            return this == object
                    ? true
                    : !(object instanceof Map)
                    ? false
                    : entrySet().equals(((Map) object).entrySet());
        }

        if (kind == 1) {
            return this == object
                    ? true
                    : !(object instanceof Map)
                    ? false
                    : entrySet().equals(((Map) object).entrySet());
        }

        return this == object
                ? true
                : !(object instanceof Map)
                ? false
                : entrySet().equals(((Map) object).entrySet());
    }

    @Override
    public final Object get(Object key) {
        if (kind == 0) {
            Object[] keyValues = this.keyValues;
            Object result = null;

            // A null key returns null without touching the array. Otherwise the stored key's
            // equals decides the match.
            if (key != null) {

                Object keyMinus = keyValues[0];
                // A null slot 0 throws NullPointerException here, so a key lookup never treats a
                // missing key as matching.
                Objects.requireNonNull(keyMinus);

                if (keyMinus.equals(key)) {
                    Object object = keyValues[1];
                    Objects.requireNonNull(object);
                    result = object;
                }

            }

            // A null result means the key did not match, because a null stored value throws before
            // it can be assigned.
            if (result != null) {
                return result;
            }

            return null;
        }

        if (kind == 1) {
            Object[] keyValues = this.keyValues;
            Object result = null;

            if (key != null) {

                Object keyMinus = keyValues[0];
                // getClass() serves as the null check here, throwing NullPointerException for a
                // null slot just as requireNonNull does for kind 0.
                keyMinus.getClass();

                if (keyMinus.equals(key)) {
                    Object object = keyValues[1];
                    object.getClass();
                    result = object;
                }

            }

            if (result != null) {
                return result;
            }

            return null;
        }

        Object[] keyValues = this.keyValues;
        Object result = null;

        if (key != null) {

            Object keyPlus = keyValues[0];
            keyPlus.getClass();

            if (keyPlus.equals(key)) {
                Object object = keyValues[1];
                object.getClass();
                result = object;
            }

        }

        if (result != null) {
            return result;
        }

        return null;
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        if (kind == 0) {
            Object v = get(key);
            // get never returns null for the stored key, so the default is used only for a null or
            // different key.
            return v != null ? v : defaultValue;
        }

        if (kind == 1) {
            Object v = get(key);
            return v != null ? v : defaultValue;
        }

        Object v1 = get(key);
        return v1 != null ? v1 : defaultValue;
    }

    @Override
    public final int hashCode() {
        if (kind == 0) {
            SingleEntrySet es = (SingleEntrySet) entrySetCache;
            if (es == null) {
                es = new SingleEntrySet(this, keyValues);
                entrySetCache = es;
            }

            // Summing entry hash codes follows the Map contract, so with one entry the result
            // equals that entry's hash. A null entry adds 0.
            Iterator iter = es.iterator();

            int hash = 0;

            while (iter.hasNext()) {

                Object cur = iter.next();
                hash += cur != null ? cur.hashCode() : 0;

            }

            return hash;
        }

        if (kind == 1) {
            SoleEntrySet es = (SoleEntrySet) entrySetCache;
            if (es == null) {
                es = new SoleEntrySet(this, keyValues);
                entrySetCache = es;
            }

            Iterator iter = es.iterator();

            int hash = 0;

            while (iter.hasNext()) {

                Object cur = iter.next();
                hash += cur != null ? cur.hashCode() : 0;

            }

            return hash;
        }

        LoneEntrySet es = (LoneEntrySet) entrySetCache;
        if (es == null) {
            es = new LoneEntrySet(this, keyValues);
            entrySetCache = es;
        }

        Iterator iter = es.iterator();

        int hash = 0;

        while (iter.hasNext()) {

            Object cur = iter.next();
            hash += cur != null ? cur.hashCode() : 0;

        }

        return hash;
    }

    @Override
    public final boolean isEmpty() {
        if (kind == 0) {
            // Each kind holds exactly one mapping, so the map is never empty.
            return false;
        }

        if (kind == 1) {
            return false;
        }

        return false;
    }

    @Override
    public final Set keySet() {
        if (kind == 0) {
            SingleKeySet ks = (SingleKeySet) keySetCache;
            if (ks == null) {
                // The key set wraps a slot list built with 0, where values builds it with 1.
                SingleSlotList keys = new SingleSlotList(0, keyValues);
                ks = new SingleKeySet(this, keys);
                keySetCache = ks;
            }

            return ks;
        }

        if (kind == 1) {
            SoleKeySet ks = (SoleKeySet) keySetCache;
            if (ks == null) {
                SoleSlotList keys = new SoleSlotList(0, keyValues);
                ks = new SoleKeySet(this, keys);
                keySetCache = ks;
            }

            return ks;
        }

        LoneKeySet ks = (LoneKeySet) keySetCache;
        if (ks == null) {
            LoneSlotList keys = new LoneSlotList(0, keyValues);
            ks = new LoneKeySet(this, keys);
            keySetCache = ks;
        }

        return ks;
    }

    @Override
    public final Object put(Object key, Object value) {
        if (kind == 0) {
            throw new UnsupportedOperationException();
        }

        if (kind == 1) {
            throw new UnsupportedOperationException();
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public final void putAll(Map map) {
        if (kind == 0) {
            throw new UnsupportedOperationException();
        }

        if (kind == 1) {
            throw new UnsupportedOperationException();
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public final Object remove(Object key) {
        if (kind == 0) {
            throw new UnsupportedOperationException();
        }

        if (kind == 1) {
            throw new UnsupportedOperationException();
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public final int size() {
        if (kind == 0) {
            // Every kind holds one mapping.
            return 1;
        }

        if (kind == 1) {
            return 1;
        }

        return 1;
    }

    @Override
    public final String toString() {
        if (kind == 0) {
            // i marks the first entry: it is 1 before the first entry and 0 after, so ", "
            // precedes every entry but the first, e.g. "{k=v}".
            int i = 1;
            long j = 8 * 1;
            // The capacity is 8 characters per entry, here 8, and Math.min bounds it before the
            // int cast.
            StringBuilder sb = new StringBuilder((int) Math.min((long) j, 1073741824L));
            sb.append('{');
            for (Object obj : (SingleEntrySet) entrySet()) {
                if (i == 0) {
                    sb.append(", ");
                }
                Map.Entry entry = (Map.Entry) obj;
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
                i = 0;
            }
            sb.append('}');
            return sb.toString();
        }

        if (kind == 1) {
            int i = 1;
            long j = 8 * 1;
            StringBuilder sb = new StringBuilder((int) Math.min((long) j, 1073741824L));
            sb.append('{');
            for (Object obj : (SoleEntrySet) entrySet()) {
                if (i == 0) {
                    sb.append(", ");
                }
                Map.Entry entry = (Map.Entry) obj;
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
                i = 0;
            }
            sb.append('}');
            return sb.toString();
        }

        int i = 1;
        long j = 8 * 1;
        StringBuilder sb = new StringBuilder((int) Math.min((long) j, 1073741824L));
        sb.append('{');
        for (Object obj : (LoneEntrySet) entrySet()) {
            if (i == 0) {
                sb.append(", ");
            }
            Map.Entry entry = (Map.Entry) obj;
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            i = 0;
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final Collection values() {
        if (kind == 0) {
            // containsValue reads and fills the same cache, so either method may create the view.
            SingleSlotList vs = (SingleSlotList) valuesCache;
            if (vs == null) {
                vs = new SingleSlotList(1, keyValues);
                valuesCache = vs;
            }

            return vs;
        }

        if (kind == 1) {
            SoleSlotList vs = (SoleSlotList) valuesCache;
            if (vs == null) {
                vs = new SoleSlotList(1, keyValues);
                valuesCache = vs;
            }

            return vs;
        }

        LoneSlotList vs1 = (LoneSlotList) valuesCache;
        if (vs1 == null) {
            vs1 = new LoneSlotList(1, keyValues);
            valuesCache = vs1;
        }

        return vs1;
    }
}
