/*
 * Link handler that forwards the captured record and callback to the activity's handleRecord, then
 * returns the shared UnitValue.INSTANCE. The mode chosen at construction decides only the boolean
 * flag passed along.
 */
package unnamed;

import de.garlavia.app.MainActivity;

public final class MainActivitySupplier implements OnLinkListener {
    public final int mode;
    public final MainActivity activity;
    public final RecordData recordData;
    public final Callback callback;

    public MainActivitySupplier(MainActivity mainActivity, RecordData recordData, Callback callback, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.recordData = recordData;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        int mode = this.mode;
        UnitValue unit = UnitValue.INSTANCE;
        Callback callback = this.callback;
        RecordData recordData = this.recordData;
        MainActivity activity = this.activity;
        // Only mode 0 passes true; every other mode, such as 1 or -1, passes false. Both branches
        // return the same unit value, so callers cannot tell them apart by result.
        switch (mode) {
            case 0:
                {
                    int state = MainActivity.state;
                    activity.handleRecord(recordData, callback, true);
                    return unit;
                }
            default:
                {
                    int state = MainActivity.state;
                    activity.handleRecord(recordData, callback, false);
                    return unit;
                }
        }
    }
}
