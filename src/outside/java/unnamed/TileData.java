package unnamed;

public final class TileData {
  public final String action;

  public final String icon;

  public final String label;

  public final String badge;

  public final boolean danger;

  public TileData(String action, String icon, String label, String badge, int defaults) {
    // Bit 8 replaces the badge with "", so a null badge passes the check below when that bit is
    // set.
    if ((defaults & 8) != 0) {
      badge = "";
    }
    Checks.checkParameter(badge, "badge");
    // danger is true unless bit 0x10 is set, and no other argument can set it.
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
    if (!(Checks.areEqual(action, that.action))) return false;
    if (!(Checks.areEqual(icon, that.icon))) return false;
    if (!(Checks.areEqual(label, that.label))) return false;
    if (!(Checks.areEqual(badge, that.badge))) return false;
    if (!(danger == that.danger)) return false;
    return true;
  }

  @Override public final int hashCode() {
    // Fields are combined in the same order equals compares them. action is dereferenced directly,
    // so a null action throws here.
    int $result = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(action.hashCode() * 31, 31, icon), 31, label), 31, badge);
    return Boolean.hashCode(danger) + $result;
  }

  @Override public final String toString() {
    StringBuilder result = DialogUtils.startBuilder("Tile(action=", action, ", icon=", icon, ", label=");
    HashCombiner.appendAll(result, label, ", badge=", badge, ", danger=");
    result.append(danger).append(")");
    return result.toString();
  }
}
