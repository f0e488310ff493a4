/*
 * Immutable snapshot of a SettingsBuilder, copying each field's reference at construction. Later
 * reassignments on the builder do not affect it. The boxed Boolean and Integer fields can hold
 * null, which distinguishes values the builder never set.
 */
package unnamed;

public final class SettingsSnapshot {
    public final String label;

    public final String packageName;

    public final String value;
    public final String detail;
    public final String source;

    public final Boolean enabled;
    public final Boolean visible;
    public final Boolean deprecated;
    public final Integer minVersion;
    public final Integer maxVersion;
    public final Extras config;

    public SettingsSnapshot(SettingsBuilder builder) {
        this.packageName = builder.packageName;
        this.label = builder.label;
        this.value = builder.value;
        this.detail = builder.detail;
        // Casts the builder's config to Extras; a config of another type throws ClassCastException
        // here.
        this.config = (Extras) builder.config;
        this.source = builder.source;
        this.enabled = builder.enabled;
        this.visible = builder.visible;
        this.deprecated = builder.deprecated;
        this.minVersion = builder.minVersion;
        this.maxVersion = builder.maxVersion;
    }
}
