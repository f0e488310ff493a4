/*
 * An abstract drawable that also acts as a drawable callback and is tint-aware. Subclasses supply
 * setWrappedDrawable to take the drawable they wrap.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import androidx.core.graphics.drawable.TintAwareDrawable;

public abstract class DrawableCallbackHost extends Drawable implements Drawable.Callback, TintAwareDrawable {
    public abstract void setWrappedDrawable(Drawable drawable);
}
