package unnamed;

import de.garlavia.app.SetupActivity;

public final class RecordAudioPermissionAction implements ResultSupplier {
    public final boolean granted;
    public final SetupActivity activity;

    public RecordAudioPermissionAction(boolean z, SetupActivity setupActivity) {
        this.granted = z;
        this.activity = setupActivity;
    }

    @Override // unnamed.ResultSupplier
    public final Object run() {
        if (!this.granted) {
            this.activity.permissionLauncher.a(new String[]{"android.permission.RECORD_AUDIO"});
        } else {
            int i = SetupActivity.DEFAULT_FLAG;
        }
        return Unit.a;
    }
}
