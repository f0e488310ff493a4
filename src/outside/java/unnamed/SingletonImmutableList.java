/*
 * One-element list over a shared array. get checks the index against length 1, then reads slot
 * 2*index+offset, which for index 0 is elements[offset]. A null in that slot makes the read throw.
 */
package unnamed;

import java.util.Objects;

/**
 * Immutable list with exactly one element, read from an array of alternating entries.
 */
public final class SingletonImmutableList extends ImmutableList {
  public final transient Object[] elements;
  public final transient int offset;
  public final transient int length;

  public SingletonImmutableList(int offset, Object[] elements) {
    super(0);
    this.elements = elements;
    this.offset = offset;
    this.length = 1;
  }

  @Override
  public final Object get(int index) {
    Preconditions.checkElementIndex(index, length);
    Object result = elements[index + index + offset];
    Objects.requireNonNull(result);
    return result;
  }

  @Override
  public final int size() {
    return length;
  }
}
