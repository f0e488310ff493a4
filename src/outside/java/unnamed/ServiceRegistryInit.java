/*
 * When the class loads, it stores an entry holding a default factory in the shared registry, under
 * a newly created key.
 */
package unnamed;

public abstract class ServiceRegistryInit {
    public static volatile ConfigHolder sRegistry;

    static {
        Registry registry = Registry.INSTANCE;
        RegistryKey key = RegistryKeys.create();
        DefaultFactory factory = new DefaultFactory(2);
        registry.store.put(key, new RegistryEntry(0, factory));
    }
}
