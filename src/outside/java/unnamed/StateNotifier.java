/*
 * Base class for a source of state that notifies listeners when the state changes. setState, under
 * the lock, replaces the state only when it is unset or not equal to the new value. It then passes
 * a snapshot of the listeners to the host's executor. Subclasses provide computeState and start or
 * stop listening.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class StateNotifier {
    public final Context appContext;
    public Object state;
    public final ServiceHolder host;
    public final Object lock;
    public final LinkedHashSet listeners;

    public StateNotifier(Context context, ServiceHolder listenerManager) {
        this.host = listenerManager;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
    }

    public abstract Object computeState();

    public final void setState(Object obj) {
        synchronized (this.lock) {
            Object current = this.state;
            if (current == null || !current.equals(obj)) {
                this.state = obj;
                List snapshot = CollectionUtils3.snapshot(this.listeners);
                ((DispatchExecutor) this.host.quaternary).execute(new NotifyRunnable(snapshot, 13, this));
            }
        }
    }

    public abstract void startListening();

    public abstract void stopListening();
}
