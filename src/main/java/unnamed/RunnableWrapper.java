package unnamed;

/** UtteranceTracker's tasks: kind 4 drops one id (its target), kind 0 drops them all. */
public final class RunnableWrapper implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        synchronized (UtteranceTracker.INSTANCE) {
            if (kind == 4) {
                UtteranceTracker.pendingIds.remove(target);
            } else {
                UtteranceTracker.pendingIds.clear();
            }
        }
    }
}
