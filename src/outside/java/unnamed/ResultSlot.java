package unnamed;

/**
 * Set once in the constructor, linking a position to its owner and binding.
 */
public final class ResultSlot {
   public final ft0 owner;
   public final ps0 binding;
   public final int position;

   public ResultSlot(ft0 owner, ps0 binding, int position) {
      this.owner = owner;
      this.binding = binding;
      this.position = position;
   }
}
