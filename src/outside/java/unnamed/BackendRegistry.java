/*
 * Creates backend instances by name and caches them. getBackend returns a cached instance if there
 * is one. Otherwise it asks the ApiClient for a CctBackendFactory and builds the backend from the
 * provider's context, wall clock, monotonic clock and the name, then caches the result.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {
    public final ApiClient backendFactory;
    public final Component2 contextProvider;
    public final HashMap backendCache;

    public BackendRegistry(Context context, Component2 provider) {
        ApiClient discovery = new ApiClient(context, 10);
        this.backendCache = new HashMap();
        this.backendFactory = discovery;
        this.contextProvider = provider;
    }

    /**
     * Synchronized, so concurrent calls for the same name create at most one backend.
     */
    public final synchronized BackendInstance getBackend(String str) {
        if (this.backendCache.containsKey(str)) {
            return (BackendInstance) this.backendCache.get(str);
        }
        CctBackendFactory factory = this.backendFactory.getBackend(str);
        // Unknown names return null and are not cached, so the factory lookup is repeated on every
        // call for them.
        if (factory == null) {
            return null;
        }
        Component2 provider = this.contextProvider;
        Context context = (Context) provider.context;
        TimeSource wallClock = (TimeSource) provider.wallClock;
        TimeSource monotonicClock = (TimeSource) provider.monotonicClock;
        BackendInstance backend = factory.create(new BackendContext(context, wallClock, monotonicClock, str));
        this.backendCache.put(str, backend);
        return backend;
    }
}
