/*
 * Switches the light status bar and light navigation bar looks of one Window by editing its window
 * flags and the decor view's system UI visibility bits.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class WindowSystemUi extends WindowBase {
    public final Window window;

    public WindowSystemUi(Window window, PlatformAdapter platformAdapter) {
        this.window = window;
    }

    public final void clearSystemUiFlag(int i) {
        View decorView = this.window.getDecorView();
        // i ^ -1 is ~i, so only the bits of i are cleared. Example: visibility 8208 with i 16
        // gives 8192.
        decorView.setSystemUiVisibility((i ^ (-1)) & decorView.getSystemUiVisibility());
    }

    @Override
    public final void setLightNavigationBar(boolean light) {
        if (!light) {
            clearSystemUiFlag(16);
        } else {
            Window window = this.window;
            // Clears FLAG_TRANSLUCENT_NAVIGATION and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which
            // the light navigation flag 16 needs to take effect.
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
        }
    }

    @Override
    public final void setLightStatusBar(boolean light) {
        if (!light) {
            clearSystemUiFlag(8192);
        } else {
            Window window = this.window;
            // Same steps for the status bar: FLAG_TRANSLUCENT_STATUS off, bar backgrounds on, then
            // the light status flag 8192.
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
        }
    }
}
