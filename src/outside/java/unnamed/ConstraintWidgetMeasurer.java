/*
 * Measures the Android view behind a constraint widget and records the size, baseline and a
 * sizeChanged flag in a MeasureResult. For each axis, the behavior's ordinal picks a MeasureSpec:
 * an exact spec at the requested dimension, a wrap-content (-2) or match-parent (-1) child spec
 * built from the parent spec and padding, or 0. The view is measured, clamped by the widget's
 * positive min and max sizes and any dimension ratio, and measured again with exact specs if that
 * changed its size. The padding and available-size fields must be set before measure runs, and
 * measure also rewrites the widget's measureCache.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintWidgetMeasurer {
    public final ConstraintLayout constraintLayout;

    /**
     * horizontalPaddingEnd and horizontalPaddingStart are summed into the padding passed to
     * getChildMeasureSpec for height specs.
     */
    public int horizontalPaddingEnd;
    public int horizontalPaddingStart;

    /**
     * Passed to getChildMeasureSpec as the parent spec, so it must hold a MeasureSpec rather than
     * a plain pixel size; availableWidth plays the same role for width.
     */
    public int availableHeight;

    public int availableWidth;

    public int bottomPadding;

    public int verticalPadding;

    public ConstraintWidgetMeasurer(ConstraintLayout constraintLayout) {
        this.constraintLayout = constraintLayout;
    }

    public final void measure(ConstraintWidget constraintWidget, MeasureResult measureResult) {
        // A null widget leaves the result untouched.
        if (constraintWidget == null) {
            return;
        }
        ConstraintAnchor rightAnchor = constraintWidget.rightAnchor;
        ConstraintAnchor leftAnchor = constraintWidget.leftAnchor;
        int[] cache = constraintWidget.measureCache;
        // 8 == View.GONE
        if (constraintWidget.visibility == 8) {
            // Gone widgets report zero without the view being measured, and sizeChanged keeps its
            // previous value.
            measureResult.measuredWidth = 0;
            measureResult.measuredHeight = 0;
            measureResult.measuredBaseline = 0;
            return;
        }
        int horizontalBehavior = measureResult.horizontalBehavior;
        int verticalBehavior = measureResult.verticalBehavior;
        int horizontalDimension = measureResult.horizontalDimension;
        int verticalDimension = measureResult.verticalDimension;
        int heightSpecPadding = this.horizontalPaddingStart + this.horizontalPaddingEnd;
        int widthSpecPadding = this.verticalPadding;
        // The companion view and its layout params are used without null checks, and the params
        // must be ConstraintLayoutParams.
        View view = constraintWidget.companionView;
        int w = DialogUtils.ordinal(horizontalBehavior);
        boolean widthFromMeasure;
        int widthSpec;
        // Ordinal 0 asks for exactly the requested dimension; widthFromMeasure stays false, so the
        // cache gets zeros after measuring.
        if (w == 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(horizontalDimension, 1073741824);
            cache[2] = horizontalDimension;
            widthFromMeasure = false;
        } else if (w == 1) {
            widthSpec = ViewGroup.getChildMeasureSpec(this.availableWidth, widthSpecPadding, -2);
            cache[2] = -2;
            widthFromMeasure = true;
        } else if (w == 2) {
            widthSpec = ViewGroup.getChildMeasureSpec(this.availableWidth, widthSpecPadding, -2);
            boolean spreadDefault = constraintWidget.widthDefault == 1;
            cache[2] = 0;
            if (measureResult.useCurrentSize) {
                boolean stale = spreadDefault && cache[3] != 0 && cache[0] != constraintWidget.getWidth();
                if (!spreadDefault || stale) {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(constraintWidget.getWidth(), 1073741824);
                    widthFromMeasure = false;
                } else {
                    widthFromMeasure = true;
                }
            } else {
                widthFromMeasure = true;
            }
        } else if (w == 3) {
            // Ordinal 3 subtracts the left and right anchor margins as well as the padding:
            // padding 16 with margins 8 and 8 gives getChildMeasureSpec a padding of 32.
            int margins;
            if (leftAnchor != null) {
                margins = leftAnchor.margin;
            } else {
                margins = 0;
            }
            widthSpec = ViewGroup.getChildMeasureSpec(this.availableWidth,
                    widthSpecPadding + (rightAnchor != null ? margins + rightAnchor.margin : margins), -1);
            cache[2] = -1;
            widthFromMeasure = false;
        } else {
            // Any other ordinal yields spec 0, which is UNSPECIFIED with size 0.
            widthFromMeasure = false;
            widthSpec = 0;
        }
        // The height axis follows the same pattern as the width axis, using heightDefault,
        // getHeight() and the other cache slots.
        int w2 = DialogUtils.ordinal(verticalBehavior);
        boolean heightFromMeasure;
        int heightSpec;
        if (w2 == 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(verticalDimension, 1073741824);
            cache[3] = verticalDimension;
            heightFromMeasure = false;
        } else if (w2 == 1) {
            heightSpec = ViewGroup.getChildMeasureSpec(this.availableHeight, heightSpecPadding, -2);
            cache[3] = -2;
            heightFromMeasure = true;
        } else if (w2 == 2) {
            heightSpec = ViewGroup.getChildMeasureSpec(this.availableHeight, heightSpecPadding, -2);
            boolean spreadDefault = constraintWidget.heightDefault == 1;
            cache[3] = 0;
            if (measureResult.useCurrentSize) {
                boolean stale = spreadDefault && cache[2] != 0 && cache[1] != constraintWidget.getHeight();
                if (!spreadDefault || stale) {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(constraintWidget.getHeight(), 1073741824);
                    heightFromMeasure = false;
                } else {
                    heightFromMeasure = true;
                }
            } else {
                heightFromMeasure = true;
            }
        } else if (w2 == 3) {
            int margins;
            if (leftAnchor != null) {
                margins = constraintWidget.topAnchor.margin;
            } else {
                margins = 0;
            }
            heightSpec = ViewGroup.getChildMeasureSpec(this.availableHeight,
                    heightSpecPadding + (rightAnchor != null ? margins + constraintWidget.bottomAnchor.margin : margins), -1);
            cache[3] = -1;
            heightFromMeasure = false;
        } else {
            heightFromMeasure = false;
            heightSpec = 0;
        }
        // These tests use the raw behavior values, not the ordinals: 3 lets a ratio apply on that
        // axis, and 1 or 4 on the other axis lets that axis drive the ratio.
        boolean horizontalMatch = horizontalBehavior == 3;
        boolean verticalMatch = verticalBehavior == 3;
        boolean verticalFixed = verticalBehavior == 4 || verticalBehavior == 1;
        boolean horizontalFixed = horizontalBehavior == 4 || horizontalBehavior == 1;
        boolean widthFromRatio = horizontalMatch && constraintWidget.dimensionRatio > 0.0f;
        boolean heightFromRatio = verticalMatch && constraintWidget.dimensionRatio > 0.0f;
        ConstraintLayoutParams constraintLayoutParams = (ConstraintLayoutParams) view.getLayoutParams();
        int width;
        int height;
        int baseline;
        // With both axes at behavior 3, both defaults 0 and useCurrentSize unset, the view is not
        // measured and zero size and baseline are reported.
        if (!measureResult.useCurrentSize && horizontalMatch && constraintWidget.widthDefault == 0
                && verticalMatch && constraintWidget.heightDefault == 0) {
            width = 0;
            height = 0;
            baseline = 0;
        } else {
            if ((view instanceof MeasurableView) && (constraintWidget instanceof VirtualWidget)) {
                ((MeasurableView) view).onMeasureWidget((VirtualWidget) constraintWidget, widthSpec, heightSpec);
            } else {
                view.measure(widthSpec, heightSpec);
            }
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            baseline = view.getBaseline();
            // The cache keeps measured values only for axes whose size came from measurement and
            // zeros them otherwise; the ordinal-2 checks read these slots on the next pass.
            if (widthFromMeasure) {
                cache[0] = measuredWidth;
                cache[2] = measuredHeight;
            } else {
                cache[0] = 0;
                cache[2] = 0;
            }
            if (heightFromMeasure) {
                cache[1] = measuredHeight;
                cache[3] = measuredWidth;
            } else {
                cache[1] = 0;
                cache[3] = 0;
            }
            // Min and max apply only when positive, min first, so a max below the min wins: min
            // 100, max 80 and a measured 50 give 80.
            int minWidth = constraintWidget.minWidth;
            if (minWidth > 0) {
                width = Math.max(minWidth, measuredWidth);
            } else {
                width = measuredWidth;
            }
            int maxWidth = constraintWidget.maxWidth;
            if (maxWidth > 0) {
                width = Math.min(maxWidth, width);
            }
            int minHeight = constraintWidget.minHeight;
            if (minHeight > 0) {
                height = Math.max(minHeight, measuredHeight);
            } else {
                height = measuredHeight;
            }
            int maxHeight = constraintWidget.maxHeight;
            if (maxHeight > 0) {
                height = Math.min(maxHeight, height);
            }
            // Height 200 with ratio 1.5 gives width (int) (300 + 0.5) = 300, and width 300 gives
            // height (int) (200 + 0.5) = 200; only one direction applies, width first.
            if (widthFromRatio && verticalFixed) {
                width = (int) ((height * constraintWidget.dimensionRatio) + 0.5f);
            } else if (heightFromRatio && horizontalFixed) {
                height = (int) ((width / constraintWidget.dimensionRatio) + 0.5f);
            }
            // measure again with exact specs when the limits or the ratio changed the size
            if (measuredWidth != width || measuredHeight != height) {
                // An axis whose size did not change keeps its original spec, and the reported size
                // is what the view measures this second time.
                view.measure(measuredWidth != width ? View.MeasureSpec.makeMeasureSpec(width, 1073741824) : widthSpec,
                        measuredHeight != height ? View.MeasureSpec.makeMeasureSpec(height, 1073741824) : heightSpec);
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
                baseline = view.getBaseline();
            }
        }
        boolean hasBaseline;
        if (baseline != -1) {
            hasBaseline = true;
        } else {
            hasBaseline = false;
        }
        // sizeChanged compares the final size with the dimensions requested in the result.
        measureResult.sizeChanged = width != measureResult.horizontalDimension || height != measureResult.verticalDimension;
        // needsBaseline forces hasBaseline, but a baseline change only counts when the view
        // reports a real baseline.
        if (constraintLayoutParams.needsBaseline) {
            hasBaseline = true;
        }
        if (hasBaseline && baseline != -1 && constraintWidget.baselineDistance != baseline) {
            measureResult.sizeChanged = true;
        }
        measureResult.measuredWidth = width;
        measureResult.measuredHeight = height;
        measureResult.measuredHasBaseline = hasBaseline;
        measureResult.measuredBaseline = baseline;
    }
}
