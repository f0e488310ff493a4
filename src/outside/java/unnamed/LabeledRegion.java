/*
 * Parcelable record of a labeled region with bounds, points, segments, text, confidence and angle.
 * writeToParcel stores each field under a numbered field id, 1 to 7, inside an object header, so
 * ids and types must stay in step with readers.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class LabeledRegion extends ParcelableBase {
    public static final Parcelable.Creator<LabeledRegion> CREATOR = new ParcelCreator(4);
    public final float angle;
    public final Rect bounds;
    public final float confidence;
    public final String label;
    public final List points;
    public final List segments;
    public final String text;

    /**
     * Parameter order differs from the field ids: confidence and angle come first.
     */
    public LabeledRegion(float confidence, float angle, Rect rect, String label, String text, ArrayList points, ArrayList segments) {
        this.label = label;
        this.bounds = rect;
        this.points = points;
        this.text = text;
        this.confidence = confidence;
        this.angle = angle;
        this.segments = segments;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The value returned here must be passed to finishObjectHeader after the last field.
        int beginObjectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.label);
        ParcelWriter.writeParcelable(parcel, 2, this.bounds, i);
        ParcelWriter.writeTypedList(parcel, 3, this.points);
        ParcelWriter.writeString(parcel, 4, this.text);
        // Each float gets a field header with size 4, the byte size of a float, followed by the
        // raw value.
        ParcelWriter.writeFieldHeader(parcel, 5, 4);
        parcel.writeFloat(this.confidence);
        ParcelWriter.writeFieldHeader(parcel, 6, 4);
        parcel.writeFloat(this.angle);
        ParcelWriter.writeTypedList(parcel, 7, this.segments);
        ParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
