/*
 * Writes six fields to a Parcel as numbered entries, ids 1 to 6 in declaration order, inside one
 * envelope. The envelope is opened by beginObject and closed by finishObject.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class IdArrayParcelable extends ParcelableBase {
    public static final Parcelable.Creator<IdArrayParcelable> CREATOR = new ParcelableCreatorFactory(14);
    public final ParcelItem location;
    public final boolean waitForAccurate;
    public final boolean hasNumbers;
    public final int[] firstIds;
    public final int count;
    public final int[] secondIds;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.location, flags);
        // Each boolean or int is preceded by a header with its field id and size 4. Booleans are
        // written as 1 or 0.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.waitForAccurate ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.hasNumbers ? 1 : 0);
        int[] iArr = this.firstIds;
        // A null array writes no entry at all, so field 4 is absent rather than empty; field 6
        // below works the same way.
        if (iArr != null) {
            int firstHeader = ParcelWriter.beginObject(parcel, 4);
            parcel.writeIntArray(iArr);
            ParcelWriter.finishObject(parcel, firstHeader);
        }
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.count);
        int[] iArr2 = this.secondIds;
        if (iArr2 != null) {
            int secondHeader = ParcelWriter.beginObject(parcel, 6);
            parcel.writeIntArray(iArr2);
            ParcelWriter.finishObject(parcel, secondHeader);
        }
        // Closes the envelope using the header value that beginObject returned at the start. All
        // fields must be written before this call.
        ParcelWriter.finishObject(parcel, header);
    }

    public IdArrayParcelable(ParcelItem i, boolean z, boolean z2, int[] iArr, int i2, int[] iArr2) {
        this.location = i;
        this.waitForAccurate = z;
        this.hasNumbers = z2;
        this.firstIds = iArr;
        this.count = i2;
        this.secondIds = iArr2;
    }
}
