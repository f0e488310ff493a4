/*
 * Static pass-through to Window.setDecorFitsSystemWindows; passing false lets the window's content
 * lay out behind the system bars.
 */
package unnamed;

import android.view.Window;

public abstract class DecorFitsCompat {

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
