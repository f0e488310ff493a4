/*
 * Adds one checked flag to the parent saved state, written as int 1 or 0 after the parent's data
 * and read back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class CheckableSavedState extends BaseSavedState {
   public boolean checked;
   public static final Parcelable.Creator<CheckableSavedState> CREATOR = new SavedStateCreator(2);

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(this.checked ? 1 : 0);
   }

   public CheckableSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      // Any stored value other than 1 reads as unchecked.
      this.checked = parcel.readInt() == 1;
   }

   /**
    * Used when saving; checked stays false until the caller sets it.
    */
   public CheckableSavedState(Parcelable superState) {
      super(superState);
   }
}
