/*
 * Immutable value for one tile: an action, icon, label, badge and danger flag, with value-based
 * equals, hashCode and toString over all five fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class TileData {
  public final String action;

  public final String icon;

  public final String label;

  public final String badge;

  public final boolean danger;

  /**
   * The defaults bits choose values. Bit 8 replaces the badge with an empty string, and danger is
   * true unless bit 0x10 is set. For example, defaults 0 keeps the badge and sets danger true,
   * while 24 empties the badge and sets danger false.
   */
  public TileData(String action, String icon, String label, String badge, int defaults) {
    if ((defaults & 8) != 0) {
      badge = "";
    }
    Intrinsics.checkNotNullParameter(badge, "badge");
    boolean danger = (defaults & 0x10) == 0;
    this.action = action;
    this.icon = icon;
    this.label = label;
    this.badge = badge;
    this.danger = danger;
  }

  @Override public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof TileData)) return false;
    TileData that = (TileData) other;
    if (!(Intrinsics.areEqual(action, that.action))) return false;
    if (!(Intrinsics.areEqual(icon, that.icon))) return false;
    if (!(Intrinsics.areEqual(label, that.label))) return false;
    if (!(Intrinsics.areEqual(badge, that.badge))) return false;
    if (!(danger == that.danger)) return false;
    return true;
  }

  @Override public final int hashCode() {
    // Combines the fields in declaration order with multiplier 31. It uses the same fields as
    // equals, so equal tiles hash alike.
    int $result = (((action.hashCode() * 31 + icon.hashCode()) * 31 + label.hashCode()) * 31 + badge.hashCode()) * 31;
    return Boolean.hashCode(danger) + $result;
  }

  @Override public final String toString() {
    StringBuilder result = new StringBuilder("Tile(action=").append(action).append(", icon=").append(icon).append(", label=");
    result.append(label).append(", badge=").append(badge).append(", danger=");
    result.append(danger).append(")");
    return result.toString();
  }
}
