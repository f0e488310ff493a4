/*
 * Base for a local Binder service object that attaches itself under a descriptor and routes
 * incoming transactions by transactionType. Type 0 sends calls to handleTransaction, type 1 to
 * handleExtraTransaction, and any other value leaves every code to the default Binder handling.
 * For types 0 and 1, codes above 0xFFFFFF are offered to the default handling first. Lower codes
 * must carry the matching interface token before they reach a subclass.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A class that represents an underlying {@link Binder}.
 */
public abstract class BinderStub extends Binder implements IInterface {

    /**
     * Fixed at construction and read by onTransact to choose the handler.
     */
    public final int transactionType;

    public BinderStub(String descriptor, int transactionType) {
        this.transactionType = transactionType;

        switch (this.transactionType) {
            case 0: this.attachInterface(this, descriptor); return;
            case 1: this.attachInterface(this, descriptor); return;
            default: this.attachInterface(this, descriptor);
        }
    }

    public abstract boolean handleTransaction(int code, Parcel in, Parcel out);

    /**
     * Type 1 subclasses override this; the default reports every code as unhandled by returning
     * false.
     */
    public boolean handleExtraTransaction(int code, Parcel in, Parcel out) {
        return false;
    }

    @Override
    public boolean onTransact(
            int code,
            Parcel in,
            Parcel out, int flags) throws RemoteException {

        switch (this.transactionType) {
            case 0: {
                // Codes above LAST_CALL_TRANSACTION (0xFFFFFF) go to the default Binder handling first
                if (code > 16777215) {
                    if (super.onTransact(code, in, out, flags)) {
                        return true;
                    }
                } else {
                    // Parcel.enforceInterface throws SecurityException when the token in the
                    // parcel differs from this descriptor, so handlers only see calls written for
                    // this interface.
                    in.enforceInterface(this.getInterfaceDescriptor());
                }

                return handleTransaction(code, in, out);
            }
            case 1: {
                if (code > 16777215) {
                    if (super.onTransact(code, in, out, flags)) {
                        return true;
                    }
                } else {
                    in.enforceInterface(this.getInterfaceDescriptor());
                }

                return handleExtraTransaction(code, in, out);
            }
            // Other types never reach either subclass handler.
            default: return super.onTransact(code, in, out, flags);
        }
    }

    @Override
    public IBinder asBinder() {
        switch (this.transactionType) {
            case 0: return this;
            case 1: return this;
            default: return this;
        }
    }
}
