/*
 * Keeps an animated drawable tinted from the host's TintState. At start it applies one solid color
 * chosen for the current drawableState, or the list's default color when that state has none. At
 * end it reapplies the full ColorStateList so the tint follows state changes again. A null
 * tintList leaves the drawable untouched, and the config is read again at each callback.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class TintAnimationCallback
        extends Animatable2.AnimationCallback {
    public final SessionHolder2 host;

    public TintAnimationCallback(SessionHolder2 sessionHolder2) {
        this.host = sessionHolder2;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        ColorStateList colorStateList = this.host.config.tintList;
        if (colorStateList != null) {
            DrawableTintUtil.setTintList(drawable, colorStateList);
        }
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        TintState tintState = this.host.config;
        ColorStateList colorStateList = tintState.tintList;
        if (colorStateList != null) {
            int color = colorStateList.getColorForState(tintState.drawableState, colorStateList.getDefaultColor());
            DrawableTintUtil.setTint(drawable, color);
        }
    }
}
