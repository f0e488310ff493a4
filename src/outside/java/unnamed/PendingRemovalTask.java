/*
 * Runnable that removes its key's timer from the registry while holding the registry's lock. Only
 * if that removal found an entry does it also remove the key's listener and, when one existed,
 * hand a HandlerAction to that listener's executor. Otherwise it only touches the logger.
 */
package unnamed;

import java.util.Objects;

public final class PendingRemovalTask implements Runnable {

    public final TimerRegistry manager;
    public final WorkKey key;

    public PendingRemovalTask(TimerRegistry manager, WorkKey key) {
        this.manager = manager;
        this.key = key;
    }

    // Drops the expired timer and notifies its listener if it was still registered.
    @Override
    public final void run() {
        synchronized (this.manager.lock) {
            if (((PendingRemovalTask) this.manager.timers.remove(this.key)) != null) {
                final TimeLimitListener listener = (TimeLimitListener) this.manager.listeners.remove(this.key);
                if (listener != null) {
                    WorkKey expiredKey = this.key;
                    final DelayedCommandHandler handler = (DelayedCommandHandler) listener;
                    Logger2 logger = Logger2.get();
                    Objects.toString(expiredKey);
                    logger.getClass();
                    // The action is handed to the handler's own executor rather than run directly
                    // here.
                    handler.executor.execute(new HandlerAction(handler, 0));
                }
            } else {
                Logger2 logger = Logger2.get();
                this.key.toString();
                logger.getClass();
            }
        }
    }
}
