/*
 * Parcelable pair of lists: one of strings and one of androidx.fragment.app.b entries.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ListParcelable implements Parcelable {
    public static final Parcelable.Creator<ListParcelable> CREATOR = new m2(3);
    public final ArrayList stringList;
    public final ArrayList typedList;

    /**
     * Reads in the same order writeToParcel writes, strings first and then typed entries. Swapping
     * either side misreads the parcel.
     */
    public ListParcelable(Parcel parcel) {
        this.stringList = parcel.createStringArrayList();
        this.typedList = parcel.createTypedArrayList(androidx.fragment.app.b.CREATOR);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(this.stringList);
        parcel.writeTypedList(this.typedList);
    }
}
