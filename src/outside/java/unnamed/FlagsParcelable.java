/*
 * Parcelable pair of an int count and a boolean enabled, written between ParcelWriter.beginObject
 * and finishObject with a header before each value. The boolean goes out as an int, 1 for true and
 * 0 for false, so it takes the same int slot as count.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagsParcelable extends ParcelableBase {
    public static final Parcelable.Creator<FlagsParcelable> CREATOR = new IndexedCreator(23);

    public final int count;

    public final boolean enabled;

    public FlagsParcelable(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.count);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.finishObject(dest, start);
    }
}
