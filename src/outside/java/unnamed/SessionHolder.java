/*
 * Mutable state bundle with a fixed config and clock, a replaceable listener, a lock object,
 * started and stopped flags that both begin false, and a gh buffer.
 */
package unnamed;

public final class SessionHolder {
    public final jg config;
    public final va1 clock;
    public Continuation3 listener;
    public final Object lock = new Object();
    public boolean started = false;
    public boolean stopped = false;
    public gh buffer = new gh(0);

    public SessionHolder(jg config, va1 clock) {
        this.config = config;
        this.clock = clock;
    }
}
