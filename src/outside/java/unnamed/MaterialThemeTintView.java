/*
 * Radio button that can tint its button from a four-state colour list derived from theme colours.
 * setUseMaterialThemeColors stores the flag and applies either that list or no tint.
 * onAttachedToWindow reapplies the list only when the flag is on and no tint is currently set. The
 * list is built on first use and cached in materialThemeTintList.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

public final class MaterialThemeTintView extends CompatRadioButton {
   /**
    * Row order matches the colorStates indices: enabled checked, enabled unchecked, disabled
    * checked, disabled unchecked; a minus sign means the state must be absent.
    */
   public static final int[][] TINT_STATES = new int[][] {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
   public ColorStateList materialThemeTintList;
   public boolean useMaterialThemeColors;

   public MaterialThemeTintView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private ColorStateList getMaterialThemeColorsTintList() {
      // Within this class the cache is only built while null and is never reset, so theme changes
      // after the first build are not picked up.
      if(this.materialThemeTintList == null) {
         int[] colorStates = new int[4];
         int fallback = ThemeColors.getColor(this, 2130903266);
         int alphaHigh = ThemeColors.getColor(this, 2130903285);
         int alphaMedium = ThemeColors.getColor(this, 2130903308);
         // Enabled checked uses fallback at factor 1.0, enabled unchecked uses alphaHigh at 0.54,
         // and both disabled states use alphaHigh at 0.38, so a disabled button looks the same
         // whether checked or not.
         colorStates[0] = ThemeColors.layer(alphaMedium, fallback, 1.0F);
         colorStates[1] = ThemeColors.layer(alphaMedium, alphaHigh, 0.54F);
         colorStates[2] = ThemeColors.layer(alphaMedium, alphaHigh, 0.38F);
         colorStates[3] = ThemeColors.layer(alphaMedium, alphaHigh, 0.38F);
         this.materialThemeTintList = new ColorStateList(TINT_STATES, colorStates);
      }

      return this.materialThemeTintList;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      if(this.useMaterialThemeColors && ButtonTintCompat.getButtonTintList(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      if(useMaterialThemeColors) {
         ButtonTintCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
      } else {
         ButtonTintCompat.setButtonTintList(this, (ColorStateList)null);
      }

   }
}
