package unnamed;

/** Consumer accepting two values. */
public interface PairConsumer {
  /** Performs this operation on the given arguments. */
  void accept(Object first, Object second);
}
