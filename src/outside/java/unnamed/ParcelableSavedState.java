/*
 * Saved view state that carries one nested Parcelable after the data the base class writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSavedState extends BaseSavedState {
    public static final Parcelable.Creator<ParcelableSavedState> CREATOR = new SavedStateCreator(6);
    public Parcelable restoredState;

    public ParcelableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        classLoader = classLoader == null ? CarouselHelper.class.getClassLoader() : classLoader;
        // This read must follow super's read to mirror the order in writeToParcel; changing either
        // side would misread the parcel.
        this.restoredState = parcel.readParcelable(classLoader);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(this.restoredState, 0);
    }

    public ParcelableSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
