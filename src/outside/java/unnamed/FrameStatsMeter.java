/*
 * Measures a span in microseconds, started by start2 and ended by close, and feeds each value into
 * a running window of count, minimum and maximum. The window restarts after a gap of one second or
 * more between samples, and after every 500 samples. The shared static registry map and the
 * constructor's name argument are not used by the shown methods.
 */
package unnamed;

import android.os.SystemClock;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Locale;

public class FrameStatsMeter implements Closeable {
    public static final HashMap registry = new HashMap();

    public long startTimeMicros;
    public long lastTimeMicros;
    /**
     * The long fields start at the int bounds, so the first recorded value always replaces both.
     */
    public long minValue = Integer.MAX_VALUE;
    public long maxValue = Integer.MIN_VALUE;
    public int sampleCount;

    public FrameStatsMeter(String str) {
    }

    public void start2() {
        this.startTimeMicros = SystemClock.elapsedRealtimeNanos() / 1000;
    }

    @Override
    public void close() {
        long j = this.startTimeMicros;
        // A zero startTimeMicros means "not started". Window resets in record also zero it, so
        // after a reset, start2 must be called again before close.
        if (j != 0) {
            recordElapsed(j);
            return;
        }
        throw new IllegalStateException("Did you forget to call start()?");
    }

    public void record(long value) {
        long nowMicros = SystemClock.elapsedRealtimeNanos() / 1000;
        long lastTimeMicros = this.lastTimeMicros;
        // Start over after a pause of a second or more
        if (lastTimeMicros != 0 && nowMicros - lastTimeMicros >= 1000000) {
            this.sampleCount = 0;
            this.startTimeMicros = 0;
            this.minValue = Integer.MAX_VALUE;
            this.maxValue = Integer.MIN_VALUE;
        }
        this.lastTimeMicros = nowMicros;
        this.sampleCount++;
        this.minValue = Math.min(this.minValue, value);
        this.maxValue = Math.max(this.maxValue, value);
        // Every 50th sample calls Diagnostics.ensureInstance. At sample 500 this runs before the
        // reset below.
        if (this.sampleCount % 50 == 0) {
            Locale locale = Locale.US;
            Diagnostics.ensureInstance();
        }
        // Clears the window every 500 samples, so the count never exceeds 500.
        if (this.sampleCount % 500 == 0) {
            this.sampleCount = 0;
            this.startTimeMicros = 0;
            this.minValue = Integer.MAX_VALUE;
            this.maxValue = Integer.MIN_VALUE;
        }
    }

    public void recordElapsed(long j) {
        // Records the microseconds elapsed since the given start time.
        record(SystemClock.elapsedRealtimeNanos() / 1000 - j);
    }
}
