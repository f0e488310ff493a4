/*
 * Holds a settable IBinder and returns it from asBinder; it is null until assigned.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteBinderHolder implements ee0 {
    public IBinder binder;

    @Override // unnamed.ee0
    public final IBinder asBinder() {
        return this.binder;
    }
}
