/*
 * Forwards every Drawable.Callback event it receives to the drawable given at construction,
 * whatever drawable raised it, so a wrapped child's redraws and animation frames act on that
 * owner.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableCallbackAdapter implements Drawable.Callback {
    public final Drawable owner;

    public DrawableCallbackAdapter(Drawable drawableHost) {
        this.owner = drawableHost;
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void invalidateDrawable(Drawable drawable) {
        this.owner.invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        // The frame is scheduled through the owner's own callback, so it only runs if the owner is
        // attached to a view or another callback.
        this.owner.scheduleSelf(runnable, when);
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        this.owner.unscheduleSelf(runnable);
    }
}
