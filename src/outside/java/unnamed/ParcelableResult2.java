/*
 * Parcelable result holding an error code and two nested parcelables, written as one header-framed
 * object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableResult2 extends ParcelableBase {

    public static final Parcelable.Creator<ParcelableResult2> CREATOR = new ParcelableCreator(
            26);

    public final int errorCode;
    public final ResultPayload payload;
    public final ResultDetails details;

    public ParcelableResult2(int errorCode, ResultPayload payload, ResultDetails details) {
        this.errorCode = errorCode;
        this.payload = payload;
        this.details = details;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flag) {
        // Field 1 is the int, with declared length 4, and fields 2 and 3 are the nested objects;
        // finishObjectHeader closes the object at the returned offset.
        int offset = ParcelWriter.beginObjectHeader(parcel, 20293);

        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.errorCode);
        ParcelWriter.writeParcelable(parcel, 2, this.payload, flag);
        ParcelWriter.writeParcelable(parcel, 3, this.details, flag);
        ParcelWriter.finishObjectHeader(parcel, offset);
    }
}
