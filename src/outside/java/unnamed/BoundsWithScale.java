/*
 * Parcelable value holding four int edges and a float scale, all final and set once by the
 * constructor. writeToParcel writes left, top, right, bottom and scale in that order, each after
 * its own header; CREATOR, from ParcelableCreatorFactory(12), is the reading side.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class BoundsWithScale extends ParcelableBase {
   public static final Parcelable.Creator<BoundsWithScale> CREATOR = new ParcelableCreatorFactory(12);
   public final int bottom;
   public final int left;
   public final int right;
   public final float scale;
   public final int top;

   public BoundsWithScale(int left, int top, int right, int bottom, float scale) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.scale = scale;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      // The value returned by beginObject is handed to finishObject after the last field to close
      // the framed object.
      int start = ParcelWriter.beginObject(dest, 20293);
      ParcelWriter.writeHeader(dest, 2, 4);
      dest.writeInt(this.left);
      ParcelWriter.writeHeader(dest, 3, 4);
      dest.writeInt(this.top);
      ParcelWriter.writeHeader(dest, 4, 4);
      dest.writeInt(this.right);
      ParcelWriter.writeHeader(dest, 5, 4);
      dest.writeInt(this.bottom);
      ParcelWriter.writeHeader(dest, 6, 4);
      dest.writeFloat(this.scale);
      ParcelWriter.finishObject(dest, start);
   }
}
