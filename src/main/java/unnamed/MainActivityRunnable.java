package unnamed;

import de.garlavia.app.MainActivity;

/** A main-screen task run later; kind 0 shows the toggles' state again (after the dashcam stopped). */
public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.updateMapToggles();
    }
}
