/*
 * One class serves unrelated roles picked by kind, with next and bits meaning something different
 * in each. Kind 0 chains 64-bit words into an open-ended bit list: index 64 and up goes to next
 * with 64 subtracted, and insert and remove shift every later bit across the chain. Kind 1 reads
 * header lines from a df under a byte budget, and kind 2 upserts a next_request_ms row in SQLite.
 * onFailure writes bits back into a timer's AtomicLong.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.EOFException;
import java.util.concurrent.atomic.AtomicLong;

public final class NestedBitSet implements z81, OnFailureListener {
   public Object next;
   public final int kind;
   public long bits;

   /**
    * Kind 2: bits is the next request time and next the TransportContext it belongs to.
    */
   public NestedBitSet(long bits, TransportContext context) {
      this.kind = 2;
      this.bits = bits;
      this.next = context;
   }

   public NestedBitSet(Object next, long bits, int kind) {
      this.kind = kind;
      this.next = next;
      this.bits = bits;
   }

   public NestedBitSet(df source) {
      this.kind = 1;
      Intrinsics.checkNotNullParameter(source, "source");
      this.next = source;
      // Remaining byte budget for reading header lines
      this.bits = 262144L;
   }

   public NestedBitSet() {
      this.kind = 0;
      this.bits = 0L;
   }

   /**
    * With no next word, every higher bit is already zero, so nothing is allocated.
    */
   public void clearBit(int index) {
      NestedBitSet nextSet;
      if (index >= 64) {
         nextSet = (NestedBitSet) this.next;
         if (nextSet != null) {
            nextSet.clearBit(index - 64);
         }
      } else {
         this.bits &= ~(1L << index);
      }
   }

   @Override
   public Object apply(Object value) {
      long nextRequestMs = this.bits;
      String[] args = new String[2];
      TransportContext context = (TransportContext) this.next;
      SQLiteDatabase database = (SQLiteDatabase) value;
      r20 encoding = b91.N;
      ContentValues values = new ContentValues();
      values.put("next_request_ms", Long.valueOf(nextRequestMs));
      args[0] = context.a;
      j11 priority = context.c;
      args[1] = String.valueOf(m11.a(priority));
      // Updates the row for this backend name and priority, and inserts one only when no row
      // matched.
      if (database.update("transport_contexts", values, "backend_name = ? and priority = ?", args) < 1) {
         values.put("backend_name", context.a);
         values.put("priority", Integer.valueOf(m11.a(priority)));
         database.insert("transport_contexts", null, values);
      }
      return null;
   }

   public int countOnesBefore(int index) {
      NestedBitSet nextSet = (NestedBitSet) this.next;
      if (nextSet == null) {
         // The whole word is counted here because in Java 1L << 64 equals 1L << 0, which would
         // make the mask 0.
         if (index >= 64) {
            return Long.bitCount(this.bits);
         }
         // Counts set bits strictly below index: bits 0b1011 with index 2 give mask 0b11 and a
         // count of 2.
         return Long.bitCount(this.bits & (1L << index) - 1L);
      }
      if (index < 64) {
         return Long.bitCount(this.bits & (1L << index) - 1L);
      }
      int count = nextSet.countOnesBefore(index - 64);
      return Long.bitCount(this.bits) + count;
   }

   public void ensureNext() {
      if (this.next == null) {
         this.next = new NestedBitSet();
      }
   }

   public boolean get(int index) {
      if (index >= 64) {
         // Reading past the end grows the chain with zero words.
         ensureNext();
         return ((NestedBitSet) this.next).get(index - 64);
      }
      return (this.bits & 1L << index) != 0L;
   }

   public void insert(int index, boolean value) {
      if (index >= 64) {
         ensureNext();
         ((NestedBitSet) this.next).insert(index - 64, value);
         return;
      }
      long current = this.bits;
      boolean lastBitSet;
      // The top bit falls off in the shift below, so it is saved and carried into bit 0 of next.
      if ((0x8000000000000000L & current) != 0L) {
         lastBitSet = true;
      } else {
         lastBitSet = false;
      }
      long mask = (1L << index) - 1L;
      // Bits at and above index move up one and lower bits stay: 0b101 with index 1 becomes 0b1001
      // before bit 1 gets the new value.
      this.bits = (current & ~mask) << 1 | current & mask;
      if (value) {
         set(index);
      } else {
         clearBit(index);
      }
      // The chain only grows when a set bit is carried or a next word already exists to shift.
      if (!lastBitSet && this.next == null) {
         return;
      }
      ensureNext();
      ((NestedBitSet) this.next).insert(0, lastBitSet);
   }

   public mc0 readHeaders() throws EOFException {
      h81 builder = new h81(27);
      while (true) {
         // Each line is read with the remaining budget, which then shrinks by the line's length;
         // an empty line ends the headers.
         String line = ((df) this.next).D(this.bits);
         this.bits -= (long) line.length();
         if (line.length() == 0) {
            return builder.I();
         }
         int colon = StringsKt.v(line, ':', 1, 4);
         if (colon != -1) {
            String name = line.substring(0, colon);
            Intrinsics.checkNotNullExpressionValue(name, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            colon++;
            String headerValue = line.substring(colon);
            Intrinsics.checkNotNullExpressionValue(headerValue, "this as java.lang.String).substring(startIndex)");
            builder.H(name, headerValue);
            continue;
         }
         // When no colon is found, a line that still starts with ':' is stored with an empty name
         // and the rest as its value; any other line is stored as a value with an empty name.
         if (line.charAt(0) == ':') {
            String headerValue = line.substring(1);
            Intrinsics.checkNotNullExpressionValue(headerValue, "this as java.lang.String).substring(startIndex)");
            builder.H("", headerValue);
            continue;
         }
         builder.H("", line);
      }
   }

   public boolean remove(int index) {
      if (index >= 64) {
         ensureNext();
         return ((NestedBitSet) this.next).remove(index - 64);
      }
      long bit = 1L << index;
      long current = this.bits;
      boolean wasSet = (current & bit) != 0L;
      long cleared = current & ~bit;
      this.bits = cleared;
      long lowerMask = bit - 1L;
      // Lower bits stay and higher bits shift down one; the cleared bit rotates in as bit 63, so
      // bit 63 is 0. Removing index 2 from 0b1101 gives 0b101.
      this.bits = cleared & lowerMask | Long.rotateRight(~lowerMask & cleared, 1);
      NestedBitSet nextSet = (NestedBitSet) this.next;
      if (nextSet != null) {
         // Bit 0 of next refills bit 63, and removing it there shifts the rest of the chain the
         // same way.
         if (nextSet.get(0)) {
            set(63);
         }
         ((NestedBitSet) this.next).remove(0);
      }
      return wasSet;
   }

   public void reset() {
      this.bits = 0L;
      NestedBitSet nextSet = (NestedBitSet) this.next;
      if (nextSet != null) {
         // Words are zeroed but kept, so the chain keeps its length.
         nextSet.reset();
      }
   }

   public void set(int index) {
      if (index >= 64) {
         ensureNext();
         ((NestedBitSet) this.next).set(index - 64);
         return;
      }
      this.bits |= 1L << index;
   }

   @Override
   public void onFailure(Exception e) {
      // Kind 3 restores a RequestTimer and every other kind an UploadTimer, each from the saved
      // bits.
      switch (this.kind) {
         case 3: {
            RequestTimer timer = (RequestTimer) this.next;
            long previous = this.bits;
            ((AtomicLong) timer.time).set(previous);
            return;
         }
         default: {
            UploadTimer timer = (UploadTimer) this.next;
            long previous = this.bits;
            ((AtomicLong) timer.time).set(previous);
            return;
         }
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 0:
            // Later words print first, with "xx" between them, so the highest bits are on the
            // left; each word's leading zeros are dropped.
            return this.next == null ? Long.toBinaryString(this.bits) : ((NestedBitSet) this.next).toString() + "xx" + Long.toBinaryString(this.bits);
         default:
            return super.toString();
      }
   }
}
