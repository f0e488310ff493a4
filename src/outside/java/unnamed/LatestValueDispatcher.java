/*
 * Delivers the latest value of an AtomicReference to a ResultCallback on an executor, merging
 * bursts of updates. dispatch takes rising version numbers and queues at most one run through
 * scheduled; run keeps delivering until no newer version came in. Values equal to the last
 * delivered are skipped, and ErrorValue goes to onError instead of onResult.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class LatestValueDispatcher implements Runnable {
    public static final Object UNSET = new Object();
    public final AtomicBoolean active = new AtomicBoolean(true);
    public Object last = UNSET;
    public int version = -1;
    public boolean scheduled = false;
    public final AtomicReference source;
    public final Executor executor;
    public final ResultCallback listener;

    public LatestValueDispatcher(AtomicReference atomicReference, Executor executor, ResultCallback resultCallback) {
        this.source = atomicReference;
        this.executor = executor;
        this.listener = resultCallback;
    }

    // Schedules delivery of the current value if the version is newer than the last one seen.
    public final void dispatch(int i) {
        synchronized (this) {
            if (!this.active.get()) {
                return;
            }
            // Versions start at -1, so 0 is the first accepted; after 5, a late 4 or a repeated 5
            // is dropped.
            if (i <= this.version) {
                return;
            }
            this.version = i;
            if (this.scheduled) {
                return;
            }
            this.scheduled = true;
        }
        // If the executor rejects the task, scheduled is reset so a later dispatch can retry; the
        // raised version stays.
        try {
            this.executor.execute(this);
        } catch (Throwable ignored) {
            synchronized (this) {
                this.scheduled = false;
            }
        }
    }

    @Override
    public final void run() {
        Object value;
        int currentVersion;
        synchronized (this) {
            if (!this.active.get()) {
                this.scheduled = false;
                return;
            }
            value = this.source.get();
            currentVersion = this.version;
        }
        while (true) {
            if (!Objects.equals(this.last, value)) {
                this.last = value;
                if (value instanceof ErrorValue) {
                    this.listener.onError(((ErrorValue) value).error);
                } else {
                    this.listener.onResult(value);
                }
            }
            synchronized (this) {
                // If dispatch moved the version from 3 to 5 during delivery, the loop re-reads the
                // reference and delivers again.
                if (currentVersion != this.version && this.active.get()) {
                    value = this.source.get();
                    currentVersion = this.version;
                    continue;
                }
                this.scheduled = false;
                return;
            }
        }
    }
}
