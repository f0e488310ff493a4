package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.FeedbackActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * FeedbackActivity's screenshot picker result (kind 9): a chosen image is loaded in the background
 * (ActionSuspendLambda kind 3, loadScreenshot); no choice (null) leaves everything as it is.
 */
public final class TaskWrapper implements ActivityResultCallback<Uri> {
    public final int kind;
    public final FeedbackActivity activity;

    public TaskWrapper(int kind, FeedbackActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        if (uri != null) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionSuspendLambda(activity, uri, null, 3));
        }
    }
}
