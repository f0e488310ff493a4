/*
 * Combines StyleElement and StyleScope and exposes the companion singleton as DEFAULT.
 */
package unnamed;

public interface StyleDefaults extends StyleElement, StyleScope {
    StyleDefaultsCompanion DEFAULT = StyleDefaultsCompanion.INSTANCE;
}
