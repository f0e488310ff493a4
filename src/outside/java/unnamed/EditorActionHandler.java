package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import de.garlavia.app.MainActivity;
import de.garlavia.app.WerksActivity;

/**
 * actionId 0 handles the customer search field in MainActivity. Any other value treats host as a
 * WerksActivity.
 */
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
                // Returning false for other actions leaves them to default handling.
                return handled;
            }
            default: {
                WerksActivity activity = (WerksActivity) baseActivity;
                int zero = WerksActivity.ZERO;
                Job2 job = activity.pendingJob;
                // The previous job is cancelled first, so only the latest launch runs. Every
                // editor action here is reported as consumed.
                if (job != null) {
                    job.cancel(null);
                }
                activity.pendingJob = CoroutineLauncher.launch(LifecycleScopeKt.getLifecycleCoroutineScope(activity), null, new ActivityTaskCoroutine(true, activity, null), 3);
                return true;
            }
        }
    }
}
