/*
 * Binder stub for the Google Play services module-install callback interface. It decodes incoming
 * transactions and forwards them to an InstallCallback through CallbackDispatcher.
 * handleTransaction reads the parcelables for a transaction code, finishes the data parcel, then
 * calls onInstallStatus for code 1 or onInstallProgress for code 2. kind decides which of the two
 * this instance accepts. Kind 0 handles only status and kind 1 only progress; the other call
 * throws UnsupportedOperationException.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public final class ModuleInstallCallbackStub extends BinderStub implements ModuleInstallCallbacks {
    public final int kind;
    public final InstallCallback callback;

    public ModuleInstallCallbackStub(InstallCallback callback, int kind) {
        // The descriptor string tells the binder framework which interface this stub answers for.
        // It must match the remote side's interface name.
        super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks", 0);
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onInstallStatus(Status status, InstallInfo info) {
        switch (kind) {
            case 0:
                CallbackDispatcher.dispatch(status, info, callback);
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onInstallProgress(Status status, FlagsParcelable flags) {
        switch (kind) {
            case 1:
                CallbackDispatcher.dispatch(status, flags, callback);
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply) {
        // Codes 3 and 4 read their parcelables and finish the parcel before throwing. Any other
        // unknown code returns false, following the Binder convention for an unhandled
        // transaction.
        if (code != 1) {
            if (code != 2) {
                if (code == 3) {
                    Status status = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
                    InstallRequest request = (InstallRequest) ParcelReader.readParcelable(data, InstallRequest.CREATOR);
                    ParcelReader.finish(data);
                    throw new UnsupportedOperationException();
                }
                if (code == 4) {
                    Status status = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
                    ParcelReader.finish(data);
                    throw new UnsupportedOperationException();
                }
                return false;
            }
            Status status = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
            FlagsParcelable flags = (FlagsParcelable) ParcelReader.readParcelable(data, FlagsParcelable.CREATOR);
            ParcelReader.finish(data);
            onInstallProgress(status, flags);
            return true;
        }
        Status status = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
        InstallInfo info = (InstallInfo) ParcelReader.readParcelable(data, InstallInfo.CREATOR);
        ParcelReader.finish(data);
        onInstallStatus(status, info);
        return true;
    }
}
