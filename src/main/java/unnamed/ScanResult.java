package unnamed;

/** A finished QR scan of the first-run setup: the code's raw text (null when it holds none). */
public final class ScanResult {
    public final String rawValue;

    public ScanResult(String rawValue) {
        this.rawValue = rawValue;
    }
}
