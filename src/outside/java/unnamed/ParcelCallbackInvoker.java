/*
 * Sends a request to a binder service as a one-way transaction. The untyped listener is wrapped in
 * a callback stub, and the binder is reached through the feature object. Mode 0 uses stub kind 0
 * and transaction code 1. Any other mode uses stub kind 1 and code 2, and writes one extra null
 * binder after the request.
 */
package unnamed;

import android.os.Parcel;

public final class ParcelCallbackInvoker implements j61 {
    public final int mode;
    public final InstallRequest request;

    public ParcelCallbackInvoker(TelemetryModuleClient moduleClient, InstallRequest wrapper2, int i) {
        this.mode = i;
        this.request = wrapper2;
    }

    @Override // unnamed.j61
    public final void accept(Object feature, Object listener) {
        int mode = this.mode;
        InstallRequest request = this.request;
        // Both arguments arrive untyped, and these casts throw ClassCastException if the caller
        // passes other types.
        com.google.android.gms.common.internal.a client = (ModuleInstallClientImpl) feature;
        InstallCallback installCallback = (InstallCallback) listener;
        switch (mode) {
            case 0:
                {
                    ModuleInstallCallbackStub callbackStub = new ModuleInstallCallbackStub(installCallback, 0);
                    BinderProxyBase service = (ModuleInstallService) client.q();
                    Parcel parcel = Parcel.obtain();
                    // The interface token comes first so the receiving side can check the
                    // descriptor before reading arguments.
                    parcel.writeInterfaceToken(service.descriptor);
                    int marker = ParcelCodec.marker;
                    // The write order (token, callback binder, request) must match what the
                    // receiving side reads.
                    parcel.writeStrongBinder(callbackStub);
                    ParcelCodec.writeParcelable(parcel, request);
                    service.transactOneway(parcel, 1);
                    return;
                }
            default:
                {
                    ModuleInstallCallbackStub callbackStub = new ModuleInstallCallbackStub(installCallback, 1);
                    BinderProxyBase service = (ModuleInstallService) client.q();
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(service.descriptor);
                    int marker = ParcelCodec.marker;
                    parcel.writeStrongBinder(callbackStub);
                    ParcelCodec.writeParcelable(parcel, request);
                    // Only this mode adds a trailing null binder, so the two transactions differ
                    // in layout as well as in code.
                    parcel.writeStrongBinder(null);
                    service.transactOneway(parcel, 2);
                    return;
                }
        }
    }
}
