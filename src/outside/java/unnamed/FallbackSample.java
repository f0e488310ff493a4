/*
 * A Sample that delegates everything except getSource to a primary sample when one is given.
 * Without a primary it answers from a fixed fallback timestamp and UNKNOWN phase, reading and
 * state.
 */
package unnamed;

public final class FallbackSample implements Sample {

    public final Sample primary;
    public final SampleSource source;
    public final long fallbackTimestamp;

    public FallbackSample(Sample primary, SampleSource source, long fallbackTimestamp) {
        this.primary = primary;
        this.source = source;
        this.fallbackTimestamp = fallbackTimestamp;
    }

    @Override
    public final SampleSource getSource() {
        return source;
    }

    @Override
    public final long getTimestamp() {
        if (primary != null) {
            return primary.getTimestamp();
        }

        // -1 marks "no fallback timestamp". With no primary sample this throws; any other value,
        // such as 1200, is returned as is.
        if (fallbackTimestamp == -1L) {
            throw new IllegalStateException("No timestamp is available.");
        }

        return fallbackTimestamp;
    }

    @Override
    public final PhaseKind getPhase() {
        if (primary != null) {
            return primary.getPhase();
        }
        return PhaseKind.UNKNOWN;
    }

    @Override
    public final ReadingKind getReading() {
        if (primary != null) {
            return primary.getReading();
        }
        return ReadingKind.UNKNOWN;
    }

    @Override
    public final StateKind getState() {
        if (primary != null) {
            return primary.getState();
        }
        return StateKind.UNKNOWN;
    }
}
