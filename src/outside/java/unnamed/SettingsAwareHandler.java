/*
 * Abstract handler with a shared bd0 default. Subclasses implement handle, and applySettings by
 * default only passes settings to Intrinsics.e.
 */
package unnamed;

public abstract class SettingsAwareHandler {
    public static final bd0 DEFAULT;

    static {
        DEFAULT = new bd0();
    }

    public void applySettings(kd0 source, nb1 settings) {
        Intrinsics.e(settings, "settings");
    }

    public abstract void handle(rd0 item);
}
