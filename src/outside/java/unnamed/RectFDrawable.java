/*
 * Constant state carrying a RectF; newDrawable creates a RectFDrawableImpl bound to this state and
 * invalidates it.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RectFDrawable extends ShapeDrawableBase {

    public final RectF bounds;

    public RectFDrawable(ShapeState state, RectF bounds) {
        super(state);
        this.bounds = bounds;
    }

    public RectFDrawable(RectFDrawable state) {
        super(state);
        // The copy shares the same RectF object, so changes to it show in both states.
        this.bounds = state.bounds;
    }

    @Override
    public final Drawable newDrawable() {
        RectFDrawableImpl drawable = new RectFDrawableImpl(this);
        drawable.constantState = this;
        drawable.invalidateSelf();
        return drawable;
    }
}
