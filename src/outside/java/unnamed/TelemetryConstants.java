/*
 * Declares the CLIENT_TELEMETRY feature with value 1, plus an array holding only that feature.
 */
package unnamed;

public abstract class TelemetryConstants {
    public static final Feature2 clientTelemetry = new Feature2("CLIENT_TELEMETRY", 1L);

    public static final Feature2[] allFeatures = new Feature2[]{clientTelemetry};
}
