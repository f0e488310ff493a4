/*
 * Four override policies; their ordinals follow declaration order, with ALWAYS_OVERRIDE at 0.
 */
package unnamed;

public enum OverridePolicy {
    ALWAYS_OVERRIDE,
    HIGH_PRIORITY_REQUIRED,
    REQUIRED,
    OPTIONAL;

}
