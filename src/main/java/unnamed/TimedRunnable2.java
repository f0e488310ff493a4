/*
 * Base Runnable carrying a mutable time in milliseconds and a repeat flag, both set at
 * construction.
 */
package unnamed;

public abstract class TimedRunnable2 implements Runnable {
    public long timeMillis;
    public boolean repeating;

    public TimedRunnable2(long timeMillis, boolean repeating) {
        this.timeMillis = timeMillis;
        this.repeating = repeating;
    }
}
