/*
 * Holds a pair of strings and writes them into a parcel as a header-framed block, with key as
 * field 1 and value as field 2.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class TokenPair extends ParcelableBase {
   public final String key;
   public final String value;
   public static final Parcelable.Creator<TokenPair> CREATOR = new ParcelableCreatorFactory(29);

   public TokenPair(String key, String value) {
      this.key = key;
      this.value = value;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // endHeader needs the position returned here to close the block, so every field write must
      // sit between the two calls.
      int header = ParcelWriter.beginHeader(parcel, 20293);
      ParcelWriter.writeString(parcel, 1, this.key);
      ParcelWriter.writeString(parcel, 2, this.value);
      ParcelWriter.endHeader(parcel, header);
   }
}
