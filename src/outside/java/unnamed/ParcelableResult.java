/*
 * Parcelable value holding a status, two strings, a byte payload, points, a count and nine nested
 * objects. writeToParcel opens an enclosing block, writes each value under its own field id from 1
 * to 15 through g63, and closes the block with the start position it got back.
 */
package unnamed;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableResult extends l0 {
   public static final Parcelable.Creator<ParcelableResult> CREATOR = new oa2(19);
   public final ek3 config;
   public final int count;
   public final String label;
   public final Point[] points;
   public final kk3 sectionQ;
   public final lk3 sectionR;
   public final ok3 sectionS;
   public final mk3 sectionT;
   public final gk3 sectionU;
   public final yj3 sectionV;
   public final ak3 sectionW;
   public final ck3 sectionX;
   public final byte[] payload;
   public final String note;
   public final int status;

   public ParcelableResult(int status, String label, String note, byte[] payload, Point[] points, int count, ek3 config, kk3 sectionQ, lk3 sectionR, ok3 sectionS, mk3 sectionT, gk3 sectionU, yj3 sectionV, ak3 sectionW, ck3 sectionX) {
      this.status = status;
      this.label = label;
      this.note = note;
      this.payload = payload;
      this.points = points;
      this.count = count;
      this.config = config;
      this.sectionQ = sectionQ;
      this.sectionR = sectionR;
      this.sectionS = sectionS;
      this.sectionT = sectionT;
      this.sectionU = sectionU;
      this.sectionV = sectionV;
      this.sectionW = sectionW;
      this.sectionX = sectionX;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int start = g63.e(parcel, 20293);
      // Ints carry an explicit size of 4 in their field header: status is field 1 and count is
      // field 6.
      g63.g(parcel, 1, 4);
      parcel.writeInt(this.status);
      g63.b(parcel, 2, this.label);
      g63.b(parcel, 3, this.note);
      byte[] payload = this.payload;
      // A null payload writes nothing, so field 4 is left out of the parcel.
      if (payload != null) {
         int payloadStart = g63.e(parcel, 4);
         parcel.writeByteArray(payload);
         g63.f(parcel, payloadStart);
      }

      g63.c(parcel, 5, this.points, flags);
      g63.g(parcel, 6, 4);
      parcel.writeInt(this.count);
      g63.a(parcel, 7, this.config, flags);
      g63.a(parcel, 8, this.sectionQ, flags);
      g63.a(parcel, 9, this.sectionR, flags);
      g63.a(parcel, 10, this.sectionS, flags);
      g63.a(parcel, 11, this.sectionT, flags);
      g63.a(parcel, 12, this.sectionU, flags);
      g63.a(parcel, 13, this.sectionV, flags);
      g63.a(parcel, 14, this.sectionW, flags);
      g63.a(parcel, 15, this.sectionX, flags);
      // Closing with the position from the opening call ends the enclosing block, so it must come
      // after every field.
      g63.f(parcel, start);
   }
}
