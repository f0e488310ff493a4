/*
 * Throttles background update tasks per ModuleKey, allowing at most one per key in each 30-second
 * window. The constructor records the package name and signature, builds two cached values, and
 * looks up a module version when key appears in MODULE_OPTIONS, otherwise storing -1. schedule
 * checks shouldUpdate, stamps the time in lastUpdatedMillis, and hands an UpdateTask to
 * BackgroundExecutor. That task carries the request's event and the result of getCachedValue.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class BarcodeModuleManager {

    public static ModuleHandle instance;
    /**
     * Both array entries are null-checked before the map is built from them; the constructor reads
     * this map with containsKey and get.
     */
    public static final ImmutableMapImpl MODULE_OPTIONS;

    static {
        Object [] objs = new Object[2];
        objs[0] = "optional-module-barcode";
        objs[1] = "com.google.android.gms.vision.barcode";
        Objects.requireNonNull(objs[0]);
        Objects.requireNonNull(objs[1]);
        MODULE_OPTIONS = new ImmutableMapImpl(0, objs);
    }

    /**
     * Holds the last elapsed-realtime stamp per ModuleKey. It is a plain HashMap, and schedule and
     * shouldUpdate access it without synchronization.
     */
    public final HashMap lastUpdatedMillis;
    public final HashMap pendingRequests;
    public final String packageName;
    public final String appSignature;
    public final Source clock;
    public final Settings settings;
    public final ValueCache cachedValue;
    public final String key;
    public final ValueCache fallbackValue;
    public final int moduleVersion;

    public BarcodeModuleManager(final Context context, final Source clock, final Settings settings, final String key) {
        this.lastUpdatedMillis = new HashMap();
        this.pendingRequests = new HashMap();
        this.packageName = context.getPackageName();
        this.appSignature = PackageUtils.getSignature(context);
        this.clock = clock;
        this.settings = settings;
        WorkRequestStore.init();
        this.key = key;

        ValueAdapter adapter = ValueAdapter.obtain();
        CachedValueLoader loader = new CachedValueLoader(4, this);
        adapter.getClass();
        this.cachedValue = ValueAdapter.cached(loader);

        ValueAdapter adapter2 = ValueAdapter.obtain();
        Objects.requireNonNull(clock);
        SourceValueTask clockTask = new SourceValueTask(clock, 3);
        adapter2.getClass();
        this.fallbackValue = ValueAdapter.cached(clockTask);
        ImmutableMapImpl options = MODULE_OPTIONS;
        if (options.containsKey(this.key)) {
            moduleVersion = ModuleLoader.getVersion(context, (String)options.get(this.key), false);
        } else {
            moduleVersion = -1;
        }
    }

    /**
     * Returns the element at index ceil(p/100 × size) − 1, clamped at 0; the list is not sorted
     * here. Example: with 10 items and p 95, ceil(9.5) is 10, so element 9 is returned. An empty
     * list throws.
     */
    public static long percentile(ArrayList list, double p) {
        int index = (int) Math.ceil((p / 100.0) * list.size());
        return (Long)list.get(Math.max(index - 1, 0));
    }

    public final void schedule(final ScheduleRequest request, final ModuleKey requestKey) {
        // elapsedRealtime is monotonic since boot, so wall-clock changes do not move the 30-second
        // window.
        long currentTime = SystemClock.elapsedRealtime();
        if (shouldUpdate(requestKey, currentTime)) {
            // The stamp is stored before the task runs, so even a failing task blocks a new one
            // for that key for 30 seconds.
            this.lastUpdatedMillis.put(requestKey, currentTime);
            Event event = request.getEvent();
            String version = this.getCachedValue();
            final UpdateTask task = new UpdateTask(this, event, requestKey, version);
            BackgroundExecutor.INSTANCE.execute(task);
        }
    }

    /**
     * Prefers cachedValue when it holds a value, and otherwise asks ModuleLookup for this key.
     */
    public final String getCachedValue() {
        return (String)(this.cachedValue.hasValue() ? this.cachedValue.getValue() : ModuleLookup.INSTANCE.lookupVersion(this.key));
    }

    // Allows one update per key every 30 seconds.
    public final boolean shouldUpdate(final ModuleKey requestKey, final long time) {
        // A key with no entry may update. Exactly 30000 ms after the stored stamp is still
        // refused, because the comparison is strictly greater.
        return this.lastUpdatedMillis.get(requestKey) == null || time - ((Long) this.lastUpdatedMillis.get(requestKey)).longValue() > TimeUnit.SECONDS.toMillis(30L);
    }
}
