/*
 * Watches a view's window insets and animates changes after layout. It keeps the last insets it
 * saw and compares each new set against them, type by type. If any type changed, it animates from
 * the old values to the new ones over 160 ms, starting on the next pre-draw. Every path ends by
 * forwarding the insets through the same support helper.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import java.util.Objects;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    public final InsetsAnimationCallback holder;
    public WindowInsetsCompat lastInsets;

    /**
     * The starting insets are seeded from the view's root insets, rebuilt with an SDK-specific
     * builder (30 and up, 29, or older). Without root insets the field stays null and is filled in
     * on the first callback.
     */
    public WindowInsetsApplier(View view, InsetsAnimationCallback callback) {
        super();
        this.holder = callback;
        WindowInsetsCompat rootInsets = ViewInsetsApi.rootInsets(view);
        if(rootInsets == null) {
            this.lastInsets = null;
        }
        else {
            int sdk = Build.VERSION.SDK_INT;
            this.lastInsets = (sdk >= 30 ? new InsetsBuilder30(rootInsets) : (sdk >= 29 ? new InsetsBuilder29(rootInsets) : new InsetsBuilder20(rootInsets))).build();
        }
    }

    @Override  // android.view.View$OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Before the first layout there is nothing to animate, so the insets are only recorded.
        if(!view.isLaidOut()) {
            this.lastInsets = WindowInsetsCompat.toCompat(view, insets);
            return InsetsAnimationSupport.forwardIfNeeded(view, insets);
        }
        WindowInsetsCompat current = WindowInsetsCompat.toCompat(view, insets);
        InsetsImpl currentImpl = current.impl;
        WindowInsetsCompat previous = this.lastInsets;
        if(previous == null) {
            // If nothing was recorded yet, the method falls back to the root insets. If those are
            // also missing, the current insets become the baseline and no animation runs.
            previous = ViewInsetsApi.rootInsets(view);
            this.lastInsets = previous;
            if(previous == null) {
                this.lastInsets = current;
                return InsetsAnimationSupport.forwardIfNeeded(view, insets);
            }
        }
        InsetsAnimationCallback callback = InsetsAnimationSupport.callbackOf(view);
        // Insets equal to those the callback already dispatched are passed through without
        // starting another animation.
        if(callback != null && Objects.equals((WindowInsets)callback.dispatchedInsets, insets)) {
            return InsetsAnimationSupport.forwardIfNeeded(view, insets);
        }
        // collect the inset types whose values changed
        int type = 1;
        int changedTypes = 0;
        // The type bits are tested from 1 up to 256 by doubling, which is nine types. For example,
        // a change only in bit 8 leaves changedTypes at 8.
        while(type <= 256) {
            if(!currentImpl.insetsOf(type).equals(previous.impl.insetsOf(type))) {
                changedTypes |= type;
            }
            type <<= 1;
        }
        if(changedTypes == 0) {
            return InsetsAnimationSupport.forwardIfNeeded(view, insets);
        }
        WindowInsetsCompat start = this.lastInsets;
        // When bit 8 changed, a growing bottom inset picks the show interpolator and a shrinking
        // one picks the hide interpolator. Other changes use the default interpolator.
        Interpolator interpolator = (changedTypes & 8) == 0 ? InsetsAnimationSupport.defaultInterpolator : (currentImpl.insetsOf(8).bottom > start.impl.insetsOf(8).bottom ? InsetsAnimationSupport.showImeInterpolator : InsetsAnimationSupport.hideImeInterpolator);
        InsetsAnimation animation = new InsetsAnimation(changedTypes, interpolator, 160);
        animation.impl.setFraction(0.0f);
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        animator.setDuration(animation.impl.durationMillis());
        InsetBounds target = currentImpl.insetsOf(changedTypes);
        InsetBounds from = start.impl.insetsOf(changedTypes);
        // The per-side minimum and maximum of the start and target values bound the animation. For
        // example, a bottom going from 0 to 300 gives lower 0 and upper 300.
        InsetBounds lower = InsetBounds.of(Math.min(target.left, from.left), Math.min(target.top, from.top), Math.min(target.right, from.right), Math.min(target.bottom, from.bottom));
        InsetBounds upper = InsetBounds.of(Math.max(target.left, from.left), Math.max(target.top, from.top), Math.max(target.right, from.right), Math.max(target.bottom, from.bottom));
        ApiClient bounds = new ApiClient(lower, 16, upper);
        // Listeners are prepared before the animator gets its update and end listeners and before
        // it starts.
        InsetsAnimationSupport.dispatchPrepare(view, insets, false);
        animator.addUpdateListener(new InsetsUpdateListener(animation, current, start, changedTypes, view));
        animator.addListener(new AnimationEndListener(animation, view, 2));
        // The start is deferred to the next pre-draw pass, so the first frame is drawn with the
        // animation already running.
        PreDrawHelper.runOnce(view, new StartAnimationTask(view, animation, bounds, animator));
        // The new insets become the baseline for the next comparison while the animation is still
        // playing.
        this.lastInsets = current;
        return InsetsAnimationSupport.forwardIfNeeded(view, insets);
    }
}
