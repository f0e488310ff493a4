/*
 * Marks a wrapped list view as RandomAccess. All its behavior comes from WrappedCollection, built
 * from the multimap reference, key, delegate list and ancestor.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class WrappedRandomAccessList extends WrappedCollection implements RandomAccess {
  public WrappedRandomAccessList(
      MultimapRef multimapRef, Object key, List delegateList, WrappedCollection ancestorEntry) {
    super(multimapRef, key, delegateList, ancestorEntry);
  }
}
