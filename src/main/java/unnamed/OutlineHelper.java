/*
 * Static wrapper that hands a Path to Outline.setConvexPath for the given outline.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.Path;

/**
 * Utilities for {@link Outline}.
 */
public abstract class OutlineHelper {

    public static void setConvexPath(Outline outline,
                                     Path path) {
        outline.setConvexPath(path);
    }
}
