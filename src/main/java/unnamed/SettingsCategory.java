package unnamed;

/** A category of the settings screen, named by its key (SettingsActivity.selectCategory). */
public final class SettingsCategory {
    public final String key;

    public SettingsCategory(String key) {
        this.key = key;
    }
}
