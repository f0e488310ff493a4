/*
 * Holds a StorageHandle together with a SettingsStore in final fields set once at construction.
 */
package unnamed;

public final class LinkedPair {
    public final StorageHandle first;
    public final SettingsStore second;

    public LinkedPair(StorageHandle first, SettingsStore second) {
        this.first = first;
        this.second = second;
    }
}
