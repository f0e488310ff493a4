/*
 * Stateless value type: every instance equals every other, all share one fixed hash, and each
 * prints a fixed description of logging options.
 */
package unnamed;

public final class ScannerLoggingOptions {
    @Override
    public final boolean equals(Object obj) {
        return obj == this || (obj instanceof ScannerLoggingOptions);
    }

    @Override
    public final int hashCode() {
        return -1084845089;
    }

    @Override
    public final String toString() {
        return "MLKitLoggingOptions{libraryName=play-services-code-scanner, enableFirelog=true, firelogEventType=1}";
    }
}
