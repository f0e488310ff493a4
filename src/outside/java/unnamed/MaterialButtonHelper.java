/*
 * Builds and updates a MaterialButton's background. updateBackground creates a RippleDrawable
 * whose content is an InsetDrawable around a LayerDrawable of a surface shape (layer 0) and a
 * background shape (layer 1), with a third shape as ripple mask. getContentDrawable and
 * getInnerDrawable walk that structure. setShapeAppearance, updatePadding and updateTintColors
 * push new settings into the existing drawables, and they find nothing until updateBackground has
 * run. The fields hold the configured insets, tints, stroke and elevation that each rebuild reads.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

public final class MaterialButtonHelper {
    public final MaterialButton button;
    public ShapeAppearance shapeModel;

    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int extraDimension;

    public PorterDuff.Mode tintMode;
    public ColorStateList backgroundTint;

    public ColorStateList strokeTint;
    public int strokeWidth;

    public ColorStateList rippleTint;
    public ButtonShapeDrawable maskDrawable;

    public int elevation;

    public RippleDrawable rippleDrawable;

    /**
     * When true, updatePadding changes padding without rebuilding the background.
     */
    public boolean isPaddingSet = false;
    public boolean isBackgroundEnabled = true;
    public boolean hasStroke = false;
    public boolean isRippleEnabled = false;
    public boolean isCheckable;

    public MaterialButtonHelper(MaterialButton b, ShapeAppearance c) {
        this.button = b;
        this.shapeModel = c;
    }

    /**
     * Walks ripple layer 0, then the inset's inner LayerDrawable. surface true picks layer 0 and
     * false picks layer 1, the background shape. Returns null before any ripple exists.
     */
    public final ButtonShapeDrawable getContentDrawable(boolean surface) {
        RippleDrawable rippleDrawable = this.rippleDrawable;
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            return (ButtonShapeDrawable) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
        }
        return null;
    }

    /**
     * Returns null with fewer than two ripple layers. With three or more it reads layer 2,
     * otherwise layer 1.
     */
    public final StrokeDrawable getInnerDrawable() {
        RippleDrawable rippleDrawable = this.rippleDrawable;
        if (rippleDrawable == null || rippleDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        return this.rippleDrawable.getNumberOfLayers() > 2 ? (StrokeDrawable) this.rippleDrawable.getDrawable(2) : (StrokeDrawable) this.rippleDrawable.getDrawable(1);
    }

    /**
     * Stores the model first so later rebuilds use it, then applies it to each drawable that
     * already exists.
     */
    public final void setShapeAppearance(ShapeAppearance c) {
        this.shapeModel = c;
        if (getContentDrawable(false) != null) {
            getContentDrawable(false).setShapeAppearanceModel(c);
        }
        if (getContentDrawable(true) != null) {
            getContentDrawable(true).setShapeAppearanceModel(c);
        }
        if (getInnerDrawable() != null) {
            getInnerDrawable().setShapeAppearanceModel(c);
        }
    }

    /**
     * Shifts padding by the change in inset so the content keeps its distance from the inset edge.
     * For example, padding top 8, old inset 4 and new inset 10 give padding 14. The insets are
     * stored before updateBackground so a rebuilt InsetDrawable uses the new values.
     */
    public final void updatePadding(int top, int bottom) {
        WeakHashMap animatorMap = ViewState.animatorMap;
        MaterialButton materialButton = this.button;
        int paddingStart = materialButton.getPaddingStart();
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = materialButton.getPaddingEnd();
        int paddingBottom = materialButton.getPaddingBottom();
        int oldTop = this.insetTop;
        int oldBottom = this.insetBottom;
        this.insetBottom = bottom;
        this.insetTop = top;
        if (!this.isPaddingSet) {
            updateBackground();
        }
        materialButton.setPaddingRelative(paddingStart, paddingTop + top - oldTop, paddingEnd, paddingBottom + bottom - oldBottom);
    }

    /**
     * Builds new drawables on every call and replaces both rippleDrawable and maskDrawable, so
     * earlier references to them go stale.
     */
    public final void updateBackground() {
        ButtonShapeDrawable backgroundDrawable = new ButtonShapeDrawable(this.shapeModel);
        MaterialButton materialButton = this.button;
        backgroundDrawable.initElevationOverlay(materialButton.getContext());
        DrawableTintUtil.setTintList(backgroundDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            DrawableTintUtil.setTintMode(backgroundDrawable, mode);
        }
        float f = this.strokeWidth;
        ColorStateList colorStateList = this.strokeTint;
        ButtonShapeState backgroundState = backgroundDrawable.state;
        // Stroke width is written straight into the shared state, so invalidateSelf is needed to
        // redraw. The color is compared by reference, and only a different object triggers
        // onStateChange.
        backgroundState.strokeWidth = f;
        backgroundDrawable.invalidateSelf();
        if (backgroundState.strokeColor != colorStateList) {
            backgroundState.strokeColor = colorStateList;
            backgroundDrawable.onStateChange(backgroundDrawable.getState());
        }
        ButtonShapeDrawable surfaceDrawable = new ButtonShapeDrawable(this.shapeModel);
        // The surface layer is tinted 0. Its stroke color comes from the theme by resource id when
        // hasStroke is set, and is 0 otherwise.
        surfaceDrawable.setTint(0);
        float f2 = this.strokeWidth;
        int color = this.hasStroke ? ThemeColors.getColor(materialButton, 2130903308) : 0;
        ButtonShapeState surfaceState = surfaceDrawable.state;
        surfaceState.strokeWidth = f2;
        surfaceDrawable.invalidateSelf();
        ColorStateList valueOf = ColorStateList.valueOf(color);
        if (surfaceState.strokeColor != valueOf) {
            surfaceState.strokeColor = valueOf;
            surfaceDrawable.onStateChange(surfaceDrawable.getState());
        }
        ButtonShapeDrawable newMask = new ButtonShapeDrawable(this.shapeModel);
        this.maskDrawable = newMask;
        // The mask shares the shape model, so the ripple is clipped to the button's shape.
        DrawableTintUtil.setTint(newMask, -1);
        ColorStateList rippleColor = RippleColors.sanitize(this.rippleTint);
        Drawable[] drawableArr = {surfaceDrawable, backgroundDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        // Insets wrap both layers, which is why getContentDrawable unwraps ripple layer 0 before
        // picking a layer.
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        ButtonShapeDrawable currentMask = this.maskDrawable;
        this.rippleDrawable = new RippleDrawable(rippleColor, insetDrawable, currentMask);
        materialButton.setInternalBackground(this.rippleDrawable);
        // Copies elevation and the button's current drawable state onto the new background shape,
        // layer 1.
        ButtonShapeDrawable contentDrawable = getContentDrawable(false);
        if (contentDrawable != null) {
            contentDrawable.setElevation(this.elevation);
            contentDrawable.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Updates stroke width and color on existing layers only. The surface layer is touched only
     * when the background layer also exists.
     */
    public final void updateTintColors() {
        int i = 0;
        ButtonShapeDrawable contentDrawable = getContentDrawable(false);
        ButtonShapeDrawable contentDrawable2 = getContentDrawable(true);
        if (contentDrawable != null) {
            float f = this.strokeWidth;
            ColorStateList colorStateList = this.strokeTint;
            ButtonShapeState contentState = contentDrawable.state;
            contentState.strokeWidth = f;
            contentDrawable.invalidateSelf();
            if (contentState.strokeColor != colorStateList) {
                contentState.strokeColor = colorStateList;
                contentDrawable.onStateChange(contentDrawable.getState());
            }
            if (contentDrawable2 != null) {
                float f2 = this.strokeWidth;
                int color = this.hasStroke ? ThemeColors.getColor(this.button, 2130903308) : i;
                ButtonShapeState surfaceState = contentDrawable2.state;
                surfaceState.strokeWidth = f2;
                contentDrawable2.invalidateSelf();
                ColorStateList valueOf = ColorStateList.valueOf(color);
                if (surfaceState.strokeColor != valueOf) {
                    surfaceState.strokeColor = valueOf;
                    contentDrawable2.onStateChange(contentDrawable2.getState());
                }
            }
        }
    }
}
