/*
 * Accepts a company's invite from a dialog button. A click launches InviteResponseTask in the
 * activity's lifecycle scope with accept set to true and the live-share box's state as the
 * activate flag.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * "Annehmen" in a company's invite dialog: accepts the invite, with live tracking for that company
 * when its box is ticked.
 */
public final class InviteAcceptListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final ApiClient api;
    public final CompanyItem company;
    public final CheckBox liveShare;
    public final Function0<Unit> onDecided;

    public InviteAcceptListener(BaseActivity activity, ApiClient api, CompanyItem company, CheckBox liveShare, Function0<Unit> onDecided) {
        this.activity = activity;
        this.api = api;
        this.company = company;
        this.liveShare = liveShare;
        this.onDecided = onDecided;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox is read at click time, not when the listener is built. The lifecycle scope
        // cancels the coroutine if the activity is destroyed before the answer returns. The dialog
        // and which arguments are not used.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new InviteResponseTask(api, company, true, liveShare.isChecked(), activity, onDecided, null));
    }
}
