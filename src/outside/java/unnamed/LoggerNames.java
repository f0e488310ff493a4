/*
 * Builds, once at class load, an ordered map from logger names to aliases, alongside a
 * copy-on-write listener set whose iteration sees a snapshot.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class LoggerNames {
    public static final CopyOnWriteArraySet registeredListeners = new CopyOnWriteArraySet();
    public static final Map knownLoggers;

    static {
        LinkedHashMap loggers = new LinkedHashMap();
        Package pkg = DispatchHolder.class.getPackage();
        String pkgName = pkg != null ? pkg.getName() : null;
        if (pkgName != null) {
            loggers.put(pkgName, "OkHttp");
        }
        loggers.put(DispatchHolder.class.getName(), "");
        loggers.put(StreamProtocol.class.getName(), "");
        loggers.put(TaskScheduler.class.getName(), "okhttp.TaskRunner");
        loggers.put("okhttp3.mockwebserver.MockWebServer", "okhttp.MockWebServer");
        int size = loggers.size();
        // The four fixed keys are distinct, so the size is at least four and the LinkedHashMap
        // copy is the branch taken.
        Map result = size != 0 ? size != 1 ? new LinkedHashMap(loggers) : MapCapacity.toSingletonMap(loggers) : EmptyMapHolder.INSTANCE;
        knownLoggers = result;
    }
}
