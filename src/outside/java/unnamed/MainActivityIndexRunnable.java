/*
 * Deferred task that, when run, calls applyIndex on the captured activity with the captured index.
 * The mode stored at construction selects a branch, but every branch, including the default, reads
 * MainActivity.state and makes the same call.
 */
package unnamed;

import de.garlavia.app.MainActivity;

public final class MainActivityIndexRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int index;

    public MainActivityIndexRunnable(MainActivity mainActivity, int index, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.index = index;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int index = this.index;
        MainActivity activity = this.activity;
        // Modes 0, 1 and any other value behave identically, so mode 5 with index 3 still calls
        // applyIndex(3).
        switch (mode) {
            case 0:
                {
                    int state = MainActivity.state;
                    activity.applyIndex(index);
                    return;
                }
            case 1:
                {
                    int state = MainActivity.state;
                    activity.applyIndex(index);
                    return;
                }
            default:
                {
                    int state = MainActivity.state;
                    activity.applyIndex(index);
                    return;
                }
        }
    }
}
