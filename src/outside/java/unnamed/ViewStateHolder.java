/*
 * Saved view state that extends a base state with one nested Parcelable. The parcel constructor
 * reads the base fields first and then the nested value, and writeToParcel writes them in the same
 * order, which reading relies on.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ViewStateHolder extends SavedStateBase {
    public static final Parcelable.Creator<ViewStateHolder> CREATOR = new StateCreator(6);
    public Parcelable savedParcelable;

    public ViewStateHolder(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Falls back to StateOwner's loader when none is supplied, so readParcelable can still
        // resolve the nested class.
        if (classLoader == null) {
            classLoader = StateOwner.class.getClassLoader();
        }
        this.savedParcelable = parcel.readParcelable(classLoader);
    }

    @Override // unnamed.SavedStateBase, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(this.savedParcelable, 0);
    }

    /**
     * Wraps a superstate only; savedParcelable stays null until assigned.
     */
    public ViewStateHolder(Parcelable parcelable) {
        super(parcelable);
    }
}
