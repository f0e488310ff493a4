/*
 * Holds one animation step's fixed index, interpolator and duration, plus a progress value that
 * callers change with setProgress and read back eased through getInterpolatedValue.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

public abstract class AnimationState {
    public float progress;
    public final int index;
    public final Interpolator interpolator;
    public final long duration;

    public AnimationState(int index, Interpolator interpolator, long duration) {
        this.index = index;
        this.interpolator = interpolator;
        this.duration = duration;

    }

    public long getDuration() {
        return this.duration;
    }

    /**
     * Maps the raw progress through the interpolator. With no interpolator the raw value is
     * returned unchanged, so progress 0.5 stays 0.5.
     */
    public float getInterpolatedValue() {
        TimeInterpolator interpolator = this.interpolator;
        if (interpolator != null) {
            return interpolator.getInterpolation(this.progress);
        }
        return this.progress;
    }

    public int getIndex() {
        return this.index;
    }

    public void setProgress(float f) {
        this.progress = f;
    }
}
