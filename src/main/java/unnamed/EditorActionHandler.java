/*
 * Handles the keyboard action on a text field for one of two screens, chosen by actionId. For 0 it
 * runs the customer search on MainActivity; for any other value it restarts a background task on
 * WerksActivity.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.MainActivity;
import de.garlavia.app.WerksActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int actionId;
    public final BaseActivity host;

    public EditorActionHandler(BaseActivity baseActivity, int i) {
        this.actionId = i;
        this.host = baseActivity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int id, KeyEvent keyEvent) {
        int i = this.actionId;
        BaseActivity baseActivity = this.host;
        switch (i) {
            case 0: {
                MainActivity activity = (MainActivity) baseActivity;
                int startMode = MainActivity.startMode;
                // 3 is the search IME action.
                boolean handled = id == 3;
                if (handled) {
                    activity.searchCustomers();
                }
                // Returning false for other actions leaves them to the view's default handling.
                return handled;
            }
            default: {
                WerksActivity activity = (WerksActivity) baseActivity;
                int zero = WerksActivity.ZERO;
                Job job = activity.pendingJob;
                // Cancelling the previous job first keeps only one such task running when the key
                // is pressed repeatedly; the new job is stored so the next press can cancel it.
                if (job != null) {
                    job.cancel(null);
                }
                activity.pendingJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityTaskCoroutine(true, activity, null));
                // Every action id is consumed here, not only the search action.
                return true;
            }
        }
    }
}
