package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A Drawable that also acts as Drawable.Callback; subclasses must implement setWrappedDrawable.
 */
public abstract class DrawableCallbackHost extends Drawable implements Drawable.Callback, TintableDrawable {
    public abstract void setWrappedDrawable(Drawable drawable);
}
