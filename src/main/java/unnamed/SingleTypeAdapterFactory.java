/*
 * Gson factory that hands back one fixed adapter when the raw type is exactly one of two classes.
 * It returns null for every other type, which tells Gson to try its other factories.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Returns the given adapter when the raw target type is exactly one of the two
 * given classes, and null otherwise.
 */
public final class SingleTypeAdapterFactory implements TypeAdapterFactory {
    public final Class<?> rawType;
    public final Class<?> baseType;
    public final TypeAdapter<?> adapter;

    public SingleTypeAdapterFactory(Class<?> rawType, Class<?> baseType, TypeAdapter<?> adapter) {
        this.rawType = rawType;
        this.baseType = baseType;
        this.adapter = adapter;
    }

    @Override
    public final TypeAdapter create(Gson registry, TypeToken wrapped) {
        Class<?> actual = wrapped.getRawType();
        // The match is by class identity, so subclasses of either class are declined.
        if (actual == rawType || actual == baseType) {
            return adapter;
        }
        return null;
    }

    @Override
    public final String toString() {
        return "Factory[type=" + baseType.getName()
                + "+" + rawType.getName() + ",adapter=" + adapter + "]";
    }
}
