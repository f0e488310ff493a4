/*
 * Callback that asks the setup screen's permission launcher for RECORD_AUDIO when it is invoked
 * without the permission; otherwise it only returns Unit.
 */
package unnamed;

import de.garlavia.app.SetupActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecordAudioPermissionAction implements Function0<Object> {
    public final boolean granted;
    public final SetupActivity activity;

    public RecordAudioPermissionAction(boolean z, SetupActivity setupActivity) {
        this.granted = z;
        this.activity = setupActivity;
    }

    @Override
    public final Object invoke() {
        if (!this.granted) {
            // The launcher takes an array, so a single permission is still wrapped in one.
            this.activity.permissionLauncher.launch(new String[]{"android.permission.RECORD_AUDIO"});
        } else {
            int i = SetupActivity.DEFAULT_FLAG;
        }
        return Unit.INSTANCE;
    }
}
