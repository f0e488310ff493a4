/*
 * One TypeAdapter class with three behaviours chosen by kind, which also decides what the three
 * Object fields hold. Kind 0 serialises maps: values are written under String.valueOf keys and
 * read back from either an object or an array of key-value pairs, using kind-1 wrappers for key
 * and value. Kind 1 wraps a declared adapter and on write may switch to the adapter for the
 * value's runtime class. The remaining kind maps enum constants to and from names collected once
 * in the constructor.
 */
package unnamed;

import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class GenericTypeAdapter extends TypeAdapter {
    /**
     * Kind 0: the SearchProvider that creates result maps; kind 1: the declared element Type; enum
     * kind: map from constant to written name.
     */
    public final Object typeOrMap;
    public final int kind;
    /**
     * Kind 0: key wrapper; kind 1: AdapterLookup for runtime types; enum kind: map from name or
     * alternate name to constant.
     */
    public final Object keyAdapter;
    /**
     * Kind 0: value wrapper; kind 1: the declared TypeAdapter; enum kind: map from toString() text
     * to constant.
     */
    public final Object valueAdapter;

    public GenericTypeAdapter(AdapterLookup adapterLookup, TypeAdapter elementAdapter, Type elementType) {
        this.kind = 1;
        this.keyAdapter = adapterLookup;
        this.valueAdapter = elementAdapter;
        this.typeOrMap = elementType;
    }

    public GenericTypeAdapter(Class<?> constantType) {
        this.kind = 2;
        this.keyAdapter = new HashMap();
        this.valueAdapter = new HashMap();
        this.typeOrMap = new HashMap();
        try {
            // Every field returned must be static and hold an enum constant: get(null) only reads
            // static fields, and the Enum cast fails otherwise.
            for (Field constant : (Field[]) AccessController.doPrivileged(new DeclaredFieldsAction(constantType))) {
                Object constantValue = constant.get(null);
                Enum enumConstant = (Enum) constantValue;
                String name = enumConstant.name();
                String displayName = enumConstant.toString();
                NameAnnotation annotation = (NameAnnotation) constant.getAnnotation(NameAnnotation.class);
                // For a constant RED annotated with value "red" and alternate {"r"}, reading gains
                // "r" and "red" to RED, toString() text "RED" (if not overridden) also maps to
                // RED, and writing maps RED to "red".
                if (annotation != null) {
                    name = annotation.value();
                    for (Object altName : annotation.alternate()) {
                        ((HashMap) this.keyAdapter).put(altName, enumConstant);
                    }
                }
                ((HashMap) this.keyAdapter).put(name, enumConstant);
                ((HashMap) this.valueAdapter).put(displayName, enumConstant);
                ((HashMap) this.typeOrMap).put(enumConstant, name);
            }
        } catch (IllegalAccessException illegalAccessException) {
            // Access failures are rethrown as AssertionError instead of being declared.
            throw new AssertionError(illegalAccessException);
        }
    }

    public GenericTypeAdapter(CollectionMapAdapterFactory adapterFactory, AdapterLookup adapterLookup,
                              Type keyType, TypeAdapter keyAdapter, Type valueType, TypeAdapter valueAdapter,
                              SearchProvider searchProvider) {
        this.kind = 0;
        // Key and value adapters are wrapped as kind 1; on write only the value wrapper is used,
        // because keys go out through String.valueOf.
        this.valueAdapter = new GenericTypeAdapter(adapterLookup, valueAdapter, valueType);
        this.keyAdapter = new GenericTypeAdapter(adapterLookup, keyAdapter, keyType);
        this.typeOrMap = searchProvider;
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        Type t;
        GenericTypeAdapter elementAdapterObj;
        switch (this.kind) {
            case 0:
                Map map = (Map) value;
                elementAdapterObj = (GenericTypeAdapter) this.valueAdapter;
                if (map == null) {
                    out.nullValue();
                    break;
                } else {
                    out.beginObject();
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        // Keys become text with String.valueOf, so a null key is written as "null"
                        // and an Integer 5 as "5".
                        out.name(String.valueOf(entry.getKey()));
                        elementAdapterObj.write(out, entry.getValue());
                    }
                    out.endObject();
                    break;
                }
            case 1:
                TypeAdapter elementAdapter = (TypeAdapter) this.valueAdapter;
                Type objectType = (Type) this.typeOrMap;
                // The runtime class is used only for a non-null value whose declared type is a
                // plain Class or a TypeVariable; for example a declared Object holding a String
                // gives String.class, while parameterised declared types keep the declared type.
                if (value == null || (!(objectType instanceof Class) && !(objectType instanceof TypeVariable))) {
                    t = objectType;
                } else {
                    t = value.getClass();
                }
                // Reference comparison: when the runtime class is the declared class no second
                // lookup is made.
                if (t != objectType) {
                    TypeAdapter runtimeAdapter = ((AdapterLookup) this.keyAdapter).getAdapter(new TypeToken(t));
                    // A reflective runtime adapter is only taken when the declared adapter, after
                    // unwrapping, is reflective too; a non-reflective runtime adapter is always
                    // taken.
                    if (runtimeAdapter instanceof ReflectiveAdapter) {
                        TypeAdapter unwrapped = elementAdapter;
                        // Follows FutureTypeAdapter delegates: a null delegate means the cycle is
                        // still unresolved and throws, and a self-delegate ends the loop instead
                        // of spinning.
                        while (unwrapped instanceof FutureTypeAdapter) {
                            TypeAdapter delegate =
                                    ((FutureTypeAdapter) unwrapped).delegate;
                            if (delegate == null) {
                                throw new IllegalStateException(
                                        "Adapter for type with cyclic dependency has been used before dependency has been resolved");
                            }
                            if (delegate == unwrapped) {
                                break;
                            }
                            unwrapped = delegate;
                        }
                        if (unwrapped instanceof ReflectiveAdapter) {
                            elementAdapter = runtimeAdapter;
                        }
                    } else {
                        elementAdapter = runtimeAdapter;
                    }
                }
                elementAdapter.write(out, value);
                break;
            default:
                // A null constant passes null to out.value; otherwise the name stored in the
                // constructor is written.
                Enum enumConstant = (Enum) value;
                String constantName = null;
                if (enumConstant != null) {
                    constantName = (String) ((HashMap) this.typeOrMap).get(enumConstant);
                }
                out.value(constantName);
                break;
        }
    }

    @Override
    public final Object read(JsonReader reader) throws MalformedURLException, UnknownHostException, ReadException {
        GenericTypeAdapter keyAdapterObj;
        GenericTypeAdapter elementAdapterObj;
        switch (this.kind) {
            case 0:
                elementAdapterObj = (GenericTypeAdapter) this.valueAdapter;
                keyAdapterObj = (GenericTypeAdapter) this.keyAdapter;
                int peeked = reader.peek();
                if (peeked == 9) {
                    reader.nextNull();
                    return null;
                }
                // The concrete map type comes from the SearchProvider, and the map is created
                // before the input form is checked.
                java.util.Map result = (java.util.Map) ((SearchProvider) this.typeOrMap)
                        .construct();
                // Token 1 selects the array form: each entry is its own two-element array, key
                // first, so [[1,"a"],[2,"b"]] yields {1="a", 2="b"}.
                if (peeked == 1) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginArray();
                        Object keyValue = keyAdapterObj.read(reader);
                        // put returns the previous value, so a key seen twice whose earlier value
                        // was non-null raises JsonSyntaxException naming the key.
                        if (result.put(keyValue, elementAdapterObj.read(reader)) != null) {
                            throw new JsonSyntaxException("duplicate key: " + keyValue);
                        }
                        reader.endArray();
                    }
                    reader.endArray();
                } else {
                    // Any other token is read as an object whose property names are given to the
                    // key adapter as values, so the key adapter parses each name as it would a
                    // value.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        JsonReaderInternalAccess.INSTANCE.getClass();
                        // Turn the pending property name into a value so the key adapter can read it.
                        if (reader instanceof JsonTreeReader) {
                            // For a tree reader, after expect(5) checks the current token, the
                            // next entry of the current object iterator is taken; its value and
                            // then its key are pushed, leaving the key on top to be read first.
                            JsonTreeReader promoted = (JsonTreeReader) reader;
                            promoted.expect(5);
                            Map.Entry entry = (Map.Entry) ((Iterator) promoted.peekStack()).next();
                            promoted.push(entry.getValue());
                            promoted.push(new JsonPrimitive((String) entry.getKey()));
                        } else {
                            // For a streaming reader the pending token, peeked on demand, is
                            // relabelled in place: three token codes map to three others, and any
                            // other code throws with the token name and reader location.
                            int token = reader.peeked;
                            if (token == 0) {
                                token = reader.doPeek();
                            }
                            if (token == 13) {
                                reader.peeked = 9;
                            } else if (token == 12) {
                                reader.peeked = 8;
                            } else if (token == 14) {
                                reader.peeked = 10;
                            } else {
                                throw new IllegalStateException(
                                        "Expected a name but was " + DialogUtils.tokenName(reader.peek()) + reader.locationString());
                            }
                        }
                        Object keyValue = keyAdapterObj.read(reader);
                        if (result.put(keyValue, (Object) elementAdapterObj.read(reader)) != null) {
                            throw new JsonSyntaxException("duplicate key: " + keyValue);
                        }
                    }
                    reader.endObject();
                }
                return result;
            case 1:
                // Kind 1 reads with the declared adapter only; the runtime-type switch applies to
                // writing.
                return ((TypeAdapter) this.valueAdapter).read(reader);
            default:
                if (reader.peek() == 9) {
                    reader.nextNull();
                    return null;
                }
                // The string is looked up first by name or alternate and then by toString() text;
                // an unknown string returns null instead of throwing.
                String name = reader.nextString();
                Enum enumConstant = (Enum) ((HashMap) this.keyAdapter).get(name);
                if (enumConstant == null) {
                    return (Enum) ((HashMap) this.valueAdapter).get(name);
                }
                return enumConstant;
        }
    }
}
