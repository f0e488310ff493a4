/*
 * Turns arbitrary JSON into plain Java values: ArrayList for arrays, LinkedTreeMap for objects,
 * strings, booleans, null, and numbers through the configured NumberReadPolicy. read walks nested
 * containers with an explicit stack instead of recursion, so deep input does not grow the call
 * stack. write does no serializing of its own and hands each value to the adapter the mapper
 * returns for its runtime class. FACTORY is built with the DOUBLE number policy.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends ValueAdapter {
    public static final NumberPolicyAdapterFactory FACTORY = new NumberPolicyAdapterFactory(1, NumberReadPolicy.DOUBLE);
    public final JsonMapper gson;
    public final NumberReadPolicy numberPolicy;

    public ObjectTypeAdapter(JsonMapper gson, NumberReadPolicy numberPolicy) {
        this.gson = gson;
        this.numberPolicy = numberPolicy;
    }

    /**
     * Reads one scalar. Kind 5 uses nextString, 6 the number policy, 7 nextBoolean, and 8 consumes
     * the null and returns null. Any other kind throws IllegalStateException naming the token.
     */
    public final Serializable readByToken(JsonTokenReader reader, int token) throws JsonReadException {
        int kind = DialogUtils.ordinalOf(token);
        if (kind == 5) {
            return reader.nextString();
        }
        if (kind != 6) {
            if (kind == 7) {
                return reader.nextBoolean();
            }
            if (kind == 8) {
                reader.nextNull();
                return null;
            }
            throw new IllegalStateException("Unexpected token: ".concat(DialogUtils.tokenName(token)));
        }
        return this.numberPolicy.readNumber(reader);
    }

    @Override // unnamed.ValueAdapter
    public final Object read(JsonTokenReader reader) throws JsonReadException {
        int peek = reader.peek();
        // Kind 0 opens an array and kind 2 an object. Any other kind is a scalar, read and
        // returned at once.
        int kind = DialogUtils.ordinalOf(peek);
        Object current;
        if (kind == 0) {
            reader.beginArray();
            current = new ArrayList<>();
        } else if (kind != 2) {
            current = null;
        } else {
            reader.beginObject();
            current = new LinkedTreeMap(true);
        }
        if (current == null) {
            return readByToken(reader, peek);
        }
        // The deque holds the enclosing containers of current, innermost last. Example: for
        // [1,{"a":true}], the list is pushed when the map opens, the map takes "a", its end pops
        // the list, and the list's end returns it.
        ArrayDeque<Object> arrayDeque = new ArrayDeque<>();
        while (true) {
            if (reader.hasNext()) {
                // In an object a name comes before each value. In an array the name stays null.
                String name = current instanceof Map ? reader.nextName() : null;
                int nextPeek = reader.peek();
                int nextKind = DialogUtils.ordinalOf(nextPeek);
                Object value;
                if (nextKind == 0) {
                    reader.beginArray();
                    value = new ArrayList<>();
                } else if (nextKind == 2) {
                    reader.beginObject();
                    value = new LinkedTreeMap(true);
                } else {
                    value = null;
                }
                boolean nested = value != null;
                if (value == null) {
                    value = readByToken(reader, nextPeek);
                }
                // A new container is added to its parent before it is filled, so later fills show
                // up in the parent.
                if (current instanceof List) {
                    ((List) current).add(value);
                } else {
                    ((Map) current).put(name, value);
                }
                // Descend: push the parent and keep reading into the child until its end token.
                if (nested) {
                    arrayDeque.addLast(current);
                    current = value;
                }
            } else {
                // Close the matching bracket. An empty stack means current is the root and is
                // returned; otherwise reading resumes in the parent.
                if (current instanceof List) {
                    reader.endArray();
                } else {
                    reader.endObject();
                }
                if (arrayDeque.isEmpty()) {
                    return current;
                }
                current = arrayDeque.removeLast();
            }
        }
    }

    @Override // unnamed.ValueAdapter
    public final void write(JsonTokenWriter writer, Object value) throws IOException {
        if (value == null) {
            // null is written as JSON null without looking up an adapter.
            writer.nullValue();
            return;
        }
        Class<?> cls = value.getClass();
        TypeKey typeKey = new TypeKey(cls);
        // The adapter is chosen by runtime class, so a String held as Object is written as a
        // string.
        ValueAdapter adapter = this.gson.getAdapter(typeKey);
        // If the lookup leads back to this adapter kind, an empty object {} is written, because
        // delegating would loop back here.
        if (adapter instanceof ObjectTypeAdapter) {
            writer.beginObject();
            writer.endObject();
            return;
        }
        adapter.write(writer, value);
    }
}
