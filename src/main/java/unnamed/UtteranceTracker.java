package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;

/**
 * The ids of the app's utterances from the moment they are queued until they are done (and a
 * short while after) or their time is up; one for the whole app, changed under its lock.
 */
public final class UtteranceTracker {
    public static final UtteranceTracker INSTANCE = new UtteranceTracker();
    public static final LinkedHashSet<String> pendingIds = new LinkedHashSet<>();
    public static Handler handler;
    /** Forgets every id; a new utterance takes it off the handler. */
    public static final Runnable cleanupTask = new RunnableWrapper(0, null);

    public final void init(Context context) {
        synchronized (this) {
            prepare();
        }
    }

    /** Makes the handler on the main thread on first use. */
    public static void prepare() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /** Ends the registration of an id; nothing is left to do once the id and its timer stand. */
    public static void finish() {
    }

    /** Drops the id after the given delay. */
    public final void scheduleRemoval(String id, long delayMillis) {
        synchronized (this) {
            prepare();
        }
        handler.postDelayed(new RunnableWrapper(4, id), delayMillis);
    }
}
