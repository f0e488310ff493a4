/*
 * A List that is marked for indexed access and adds sliceAt.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface RandomAccessList extends List, RandomAccess {
    RandomAccessList sliceAt(int position);
}
