package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import de.garlavia.app.OrdersActivity;

/**
 * Result of a screen the orders screen started (the proof of delivery): when it comes back with
 * RESULT_OK (-1) the orders are loaded again, as their status has changed.
 */
public final class ResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final OrdersActivity activity;

    public ResultHandler(int kind, OrdersActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == -1) {
            activity.loadOrders();
        }
    }
}
