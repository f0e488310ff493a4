/*
 * Converts audio sample counts to nanoseconds at a given sample rate, and byte counts to whole
 * frames.
 */
package unnamed;

import androidx.core.util.Preconditions;
import java.util.concurrent.TimeUnit;

public abstract class AudioTimeUtil {
    public static long samplesToNanos(int i, long j) {
        Preconditions.checkArgument(((long) i) > 0, "sampleRate must be greater than 0.");
        // Multiplies before dividing to keep sub-second precision, so 22050 samples at 44100 Hz
        // give 500,000,000 ns.
        return (TimeUnit.SECONDS.toNanos(1) * j) / ((long) i);
    }

    public static long bytesToFrames(int bytesPerFrame, long bytes) {
        Preconditions.checkArgument(bytesPerFrame > 0, "bytesPerFrame must be greater than 0.");
        return bytes / ((long) bytesPerFrame);
    }
}
