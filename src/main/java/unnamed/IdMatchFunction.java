/*
 * Returns Boolean true when an Order's id equals the id of the target order given at construction;
 * kind 0 and every other kind run the same comparison.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class IdMatchFunction implements Converter {
   public final int kind;
   public final Order target;

   public IdMatchFunction(Order target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object convert(Object item) {
      Boolean matches;
      switch (this.kind) {
         case 0:
            Order order = (Order)item;
            // areEqual counts two null ids as a match and otherwise uses equals.
            matches = Intrinsics.areEqual(order.id, this.target.id);
            break;
         default:
            Order other = (Order)item;
            matches = Intrinsics.areEqual(other.id, this.target.id);
      }

      return matches;
   }
}
