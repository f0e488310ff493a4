/*
 * Static helpers that set or clear the light status-bar and light navigation-bar appearance flags
 * on a WindowInsetsController.
 */
package unnamed;

import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper3 {

    public static void setLightStatusBars(WindowInsetsController window) {
        window.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightStatusBars(WindowInsetsController window) {
        // setSystemBarsAppearance changes only the bits in the mask, so passing 0 with this flag
        // clears just that flag and leaves the other appearance bits as they were.
        window.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController window) {
        window.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController window) {
        window.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
