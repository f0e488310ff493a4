/*
 * Mutable holder for one float scale, zero until assigned.
 */
package unnamed;

public final class ScaleHolder {
    public float scale;
}
