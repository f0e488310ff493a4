/*
 * Toggles light status bar and light navigation bar appearance through two paths together. One
 * path uses the decor view's system UI visibility bits, only when a window is set. The other goes
 * through WindowInsetsHelper3 with the stored WindowInsetsController. Enabling ORs the flag bit
 * in, and disabling ANDs with its complement, so other visibility bits are preserved.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class InsetsAppearanceController extends WindowBase {
    public Window window;
    public final WindowInsetsController insetsController;

    public InsetsAppearanceController(WindowInsetsController insetsController, SoftKeyboardController keyboardController) {
        this.insetsController = insetsController;
    }

    @Override
    public final void setLightNavigationBars(boolean light) {
        Window window = this.window;
        if (light) {
            if (window != null) {
                View decorView = window.getDecorView();
                // 16: light navigation bar flag
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            WindowInsetsHelper3.enableLightNavigationBars(this.insetsController);
        } else {
            if (window != null) {
                View decorView2 = window.getDecorView();
                // -17 is the bitwise complement of 16, so only that flag bit is cleared.
                decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
            }
            WindowInsetsHelper3.disableLightNavigationBars(this.insetsController);
        }
    }

    @Override
    public final void setLightStatusBars(boolean light) {
        Window window = this.window;
        if (light) {
            if (window != null) {
                View decorView = window.getDecorView();
                // 8192: light status bar flag
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            WindowInsetsHelper3.enableLightStatusBars(this.insetsController);
        } else {
            if (window != null) {
                View decorView2 = window.getDecorView();
                // -8193 is the bitwise complement of 8192, so only that flag bit is cleared.
                decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-8193));
            }
            WindowInsetsHelper3.disableLightStatusBars(this.insetsController);
        }
    }
}
