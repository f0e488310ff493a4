/*
 * Parcelable holder of a label, a Rect, an item list and two float offsets, written field by field
 * as numbered ParcelWriter entries inside one object header.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class BoundsParcel extends ParcelableBase {
    public static final Parcelable.Creator<BoundsParcel> CREATOR = new IndexedCreator(8);
    public final String label;
    public final Rect bounds;
    public final List items;
    public final float offsetX;
    public final float offsetY;

    public BoundsParcel(String label, Rect bounds, ArrayList items, float offsetX, float offsetY) {
        this.label = label;
        this.bounds = bounds;
        this.items = items;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start position is kept so that finishObjectHeader can close the header after every
        // field is written.
        int headerStart = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.label);
        ParcelWriter.writeParcelable(parcel, 2, this.bounds, flags);
        ParcelWriter.writeTypedList(parcel, 3, this.items);
        // The floats get a header written by hand, with field number 4 and size 4 (the byte size
        // of a float), before the raw value; field 5 repeats this.
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeFloat(this.offsetX);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeFloat(this.offsetY);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
