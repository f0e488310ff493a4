/*
 * Builds type adapters for one of three cases fixed by kind: collections, classes carrying
 * JsonAdapterAnnotation, and maps. For collections and maps, the declared type is resolved against
 * Collection or Map to find element, key and value types. The registry is then asked for their
 * adapters, which are paired with a constructor from constructorConstructor. A type that does not
 * fit the chosen case gets null. The annotation case instantiates the named class and unwraps it
 * into a TypeAdapter.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates adapters for collections (kind 0), for types annotated with
 * {@code @JsonAdapter} (kind 1) and for maps (any other kind).
 */
public final class CollectionMapAdapterFactory implements TypeAdapterFactory {
    public final int kind;
    public final ConstructorConstructor constructorConstructor;

    public CollectionMapAdapterFactory(ConstructorConstructor constructorConstructor, int kind) {
        this.kind = kind;
        this.constructorConstructor = constructorConstructor;
    }

    /**
     * The instance is built by constructorConstructor from the annotation's class, so that class
     * must be constructible by it. A TypeAdapter is used as is, and a factory is asked for an
     * adapter for wrapped, which may give null. Any other object throws IllegalArgumentException.
     */
    public static TypeAdapter adapterFromAnnotation(ConstructorConstructor constructorConstructor, Registry registry,
            TypeRef wrapped, JsonAdapterAnnotation annotation) {
        Class<?> value = annotation.value();
        TypeRef typeRef = new TypeRef(value);
        SearchProvider searchProvider = constructorConstructor.get(typeRef);
        Object instance = searchProvider.construct();

        boolean nullSafe = annotation.nullSafe();

        TypeAdapter typeAdapter;
        if (instance instanceof TypeAdapter) {
            typeAdapter = (TypeAdapter) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            TypeAdapterFactory factory = (TypeAdapterFactory) instance;
            typeAdapter = factory.create(registry, wrapped);
        } else {
            throw new IllegalArgumentException("Invalid attempt to bind an instance of "
                    + instance.getClass().getName() + " as a @JsonAdapter for " + TypeUtils.describe(wrapped.type)
                    + ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory,"
                            + " JsonSerializer or JsonDeserializer.");
        }

        // Null-safe wrapping is skipped when a factory returned null, so that null passes through
        // to the caller.
        if (typeAdapter != null && nullSafe) {
            typeAdapter = typeAdapter.nullSafe();
        }
        return typeAdapter;
    }

    @Override
    public TypeAdapter create(Registry registry, TypeRef wrapped) {
        switch (this.kind) {
        // Map case: every kind other than 0 and 1 lands here.
        default: {
            Type type = wrapped.type;
            Class<?> rawType = wrapped.rawType;
            if (!Map.class.isAssignableFrom(rawType)) {
                return null;
            } else {
                Type[] types;
                // Properties gets String keys and values directly instead of going through
                // supertype resolution.
                if (type == Properties.class) {
                    types = new Type[] {String.class, String.class};
                } else {
                    // A wildcard type is replaced by its first upper bound before resolving.
                    if (type instanceof WildcardType) {
                        type = ((WildcardType) type).getUpperBounds()[0];
                    }
                    Assertions.check(Map.class.isAssignableFrom(rawType));
                    Type mapType = TypeUtils.getSupertype(type, rawType, Map.class);
                    Map<Object, Object> ref = new HashMap();
                    mapType = TypeUtils.resolve(type, rawType, mapType, ref);
                    // A parameterized result supplies key and value types as its two type
                    // arguments. Otherwise both fall back to Object.
                    if (mapType instanceof ParameterizedType) {
                        ParameterizedType parameterized = (ParameterizedType) mapType;
                        types = parameterized.getActualTypeArguments();
                    } else {
                        types = new Type[] {Object.class, Object.class};
                    }
                }

                Type keyType = types[0];
                TypeAdapter keyTA;
                // Boolean keys, boxed or primitive, use the fixed BOOLEAN adapter instead of a
                // registry lookup. All other key types are looked up in the registry.
                if (keyType != Boolean.TYPE && keyType != Boolean.class) {
                    TypeRef key = new TypeRef(keyType);
                    keyTA = registry.getAdapter(key);
                } else {
                    keyTA = PrimitiveAdapters.BOOLEAN;
                }
                Type valueType = types[1];
                TypeRef valueRef = new TypeRef(valueType);
                TypeAdapter valueTA = registry.getAdapter(valueRef);
                SearchProvider objectConstructor;
                objectConstructor = this.constructorConstructor.get(wrapped);

                GenericTypeAdapter adapter = new GenericTypeAdapter(this, registry, types[0], keyTA, types[1], valueTA, objectConstructor);

                return (TypeAdapter) adapter;

            }
        }
        // Collection case: the element type is the first type argument of the resolved Collection
        // supertype, or Object when that is not parameterized. For example, a resolved
        // Collection<String> gives String.
        case 0: {
            Type type = wrapped.type;
            Class<?> rawType = wrapped.rawType;
            if (!Collection.class.isAssignableFrom(rawType)) {
                return null;
            } else {
                if (type instanceof WildcardType) {
                    type = ((WildcardType) type).getUpperBounds()[0];
                }
                Assertions.check(Collection.class.isAssignableFrom(rawType));
                Type collectionType = TypeUtils.getSupertype(type, rawType, Collection.class);
                Map<Object, Object> map = new HashMap();
                collectionType = TypeUtils.resolve(type, rawType, collectionType, map);
                Type stuff = Object.class;
                if (collectionType instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType) collectionType;
                    Type t = parameterizedType.getActualTypeArguments()[0];
                    stuff = t;
                }

                TypeRef typeRef = new TypeRef(stuff);
                TypeAdapter stuffC = registry.getAdapter(typeRef);
                SearchProvider objectConstructor = this.constructorConstructor.get(wrapped);
                CollectionTypeAdapter adapter = new CollectionTypeAdapter(registry,
                                                                    stuff,
                                                                    stuffC,
                                                        objectConstructor);
                return (TypeAdapter) adapter;
            }
        }
        // Reads the annotation from the raw class only. When it is absent, null is returned so
        // other factories can handle the type.
        case 1: {
            Class<?> rawType = wrapped.rawType;
            JsonAdapterAnnotation annotation = (JsonAdapterAnnotation) rawType.getAnnotation(JsonAdapterAnnotation.class);
            return annotation != null ?
                adapterFromAnnotation(this.constructorConstructor,
                                    registry,
                                    wrapped,
                                    annotation) : null;
        }
        }
    }
}
