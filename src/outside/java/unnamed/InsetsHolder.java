/*
 * Default insets implementation around a WindowInsetsCompat: getters return the wrapped insets,
 * GuidanceMode.NONE, a null cutout or false, while the setters and applyToView do nothing. None of
 * the methods are final, so a subclass can replace each default on its own. equals and hashCode
 * read through the getters, so such overrides also change equality.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

public class InsetsHolder {
    /**
     * Shared result of inset, built once when the class loads.
     */
    public static final WindowInsetsCompat CONSUMED;

    public final WindowInsetsCompat insets;

    static {
        int version = Build.VERSION.SDK_INT;
        // The builder is picked by SDK level (30 and up, 29, or older), and the built insets then
        // pass through getInsets, getStableInsets and getSystemInsets in that order.
        CONSUMED = (version >= 30 ? new ReverseComparator() : version >= 29 ? new InsetsBuilderApi29() : new InsetsBuilderBase())
                .build().holder.getInsets().holder.getStableInsets().holder.getSystemInsets();
    }

    public InsetsHolder(WindowInsetsCompat windowInsetsCompat) {
        this.insets = windowInsetsCompat;
    }

    public GuidanceMode getCaptionInsets() {
        // Caption, mandatory and tappable insets all delegate to getGestureInsets, so overriding
        // that one method changes all three.
        return getGestureInsets();
    }

    public DisplayCutout getDisplayCutout() {
        return null;
    }

    public GuidanceMode getGestureInsets() {
        return GuidanceMode.NONE;
    }

    public WindowInsetsCompat getInsets() {
        return this.insets;
    }

    public GuidanceMode getInsetsForType(int type) {
        return GuidanceMode.NONE;
    }

    public GuidanceMode getMandatoryInsets() {
        return getGestureInsets();
    }

    public WindowInsetsCompat getStableInsets() {
        return this.insets;
    }

    public GuidanceMode getSystemGestureInsets() {
        return GuidanceMode.NONE;
    }

    public WindowInsetsCompat getSystemInsets() {
        return this.insets;
    }

    public GuidanceMode getTappableInsets() {
        return getGestureInsets();
    }

    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        // All four amounts are ignored.
        return CONSUMED;
    }

    public boolean isRound() {
        return false;
    }

    public boolean isVisible() {
        return false;
    }

    public void setOverrideInsets(GuidanceMode[] insetsTypeMask) {
    }

    public void setRootInsets(WindowInsetsCompat rootInsets) {
    }

    public void setStableInsets(GuidanceMode stableInsets) {
    }

    public void applyToView(View view) {
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InsetsHolder)) {
            return false;
        }
        InsetsHolder insetsHolder = (InsetsHolder) o;
        // The wrapped insets are not compared, so two base holders around different insets are
        // equal.
        return isVisible() == insetsHolder.isVisible() && isRound() == insetsHolder.isRound() && Objects.equals(getGestureInsets(), insetsHolder.getGestureInsets()) && Objects.equals(getSystemGestureInsets(), insetsHolder.getSystemGestureInsets()) && Objects.equals(getDisplayCutout(), insetsHolder.getDisplayCutout());
    }

    public int hashCode() {
        // Hashes the same five values that equals compares, so equal holders share a hash.
        return Objects.hash(Boolean.valueOf(isVisible()), Boolean.valueOf(isRound()), getGestureInsets(), getSystemGestureInsets(), getDisplayCutout());
    }
}
