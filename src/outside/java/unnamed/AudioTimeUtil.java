package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class AudioTimeUtil {
    public static long samplesToNanos(int i, long j) {
        Preconditions.a("sampleRate must be greater than 0.", ((long) i) > 0);
        // 48000 samples at rate 48000 give 1e9 ns. Multiplying first keeps precision but overflows
        // beyond about 9.2e9 samples.
        return (TimeUnit.SECONDS.toNanos(1) * j) / ((long) i);
    }

    public static long bytesToFrames(int bytesPerFrame, long bytes) {
        Preconditions.a("bytesPerFrame must be greater than 0.", bytesPerFrame > 0);
        // Integer division drops a trailing partial frame.
        return bytes / ((long) bytesPerFrame);
    }
}
