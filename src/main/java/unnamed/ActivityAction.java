/*
 * Runs one MainActivity action chosen by the kind fixed at construction, as a Kotlin Function0
 * whose every path returns Unit.INSTANCE. Kind 0 and any kind outside 0 to 3 start voice control
 * in command mode. Kind 1 switches to yes/no listening and relaunches the command coroutine. Kind
 * 2 opens the settings screen, and kind 3 refreshes the orders.
 */
package unnamed;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.MainActivity;
import de.garlavia.app.SettingsActivity;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class ActivityAction implements Function0<Object> {

    public final MainActivity activity;
    public final int kind;

    public ActivityAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        if (kind == 0) {
            int wordInstance = MainActivity.startMode;

            // Kind 0 does nothing for a finishing activity or while voice control is already
            // listening, so a running session is not restarted in command mode.
            if (activity.isFinishing()) {
                return Unit.INSTANCE;
            } else {
                VoiceControl voiceControl = activity.getVoiceControl();

                if (!voiceControl.listening) {
                    MainActivity activity = this.activity;
                    VoiceMode mode = VoiceMode.COMMAND;
                    activity.startVoiceControl(mode);

                    return Unit.INSTANCE;
                }

                return Unit.INSTANCE;
            }
        }

        if (kind == 1) {
            if (activity.activeCommand != null) {
                MainActivity activity = this.activity;
                VoiceMode mode = VoiceMode.YES_NO;
                activity.startVoiceControl(mode);
                // The previous handler job is cancelled before the new one is launched, so the
                // coroutine started by an earlier call does not keep running beside the new one.
                // The new Job is stored in commandHandler so that the next call can cancel it in
                // turn. It runs in the activity's lifecycle scope, so it ends with that lifecycle.
                Job handler = activity.commandHandler;

                if (handler != null) {
                    handler.cancel(null);
                }
                MainActivityTask mainActivityTask = new MainActivityTask(activity, null, 0);
                activity.commandHandler = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, mainActivityTask);
            }

            return Unit.INSTANCE;
        }

        if (kind == 2) {
            // An open layer dialog is dismissed before SettingsActivity starts; a null dialog is
            // skipped.
            AlertDialog mapDialog = activity.layerDialog;

            if (mapDialog != null) {
                mapDialog.dismiss();
            }

            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);

            return Unit.INSTANCE;
        }

        if (kind == 3) {
            int wordInstance = MainActivity.startMode;
            activity.refreshOrders(true);

            return Unit.INSTANCE;
        }

        // Kinds other than 0 to 3 start command mode without kind 0's finishing and listening
        // checks.
        int wordInstance = MainActivity.startMode;
        MainActivity activity = this.activity;
        VoiceMode mode = VoiceMode.COMMAND;

        activity.startVoiceControl(mode);

        return Unit.INSTANCE;
    }
}
