/*
 * Mutable holder of four edge coordinates and an attached Holder.
 */
package unnamed;

public final class LayoutSlot {
    public int top;
    public int bottom;
    public int left;
    public int right;
    public Holder holder;
}
