/*
 * Declares a read-only contract for a collection: its size, item list, key list and an index.
 */
package unnamed;

import java.util.List;

public interface ItemCollection {
    int getSize();

    List getItems();

    List getKeys();

    int getIndex();
}
