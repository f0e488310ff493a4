/*
 * Value type holding an optional Throwable cause. Equality, hash code and text all depend on that
 * cause alone.
 */
package unnamed;

public final class Closed extends hm {
   public final Throwable cause;

   public Closed(Throwable cause) {
      this.cause = cause;
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if (other instanceof Closed) {
         Throwable cause = ((Closed)other).cause;
         result = Intrinsics.areEqual(this.cause, cause);
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public int hashCode() {
      Throwable cause = this.cause;
      int hash;
      // A null cause hashes to 0, and two instances with null causes are equal.
      if (cause != null) {
         hash = cause.hashCode();
      } else {
         hash = 0;
      }

      return hash;
   }

   @Override
   public String toString() {
      return "Closed(" + this.cause + ')';
   }
}
