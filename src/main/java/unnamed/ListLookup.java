/*
 * Declares one abstract operation that takes a name and a list and returns a list.
 */
package unnamed;

import java.util.List;

public abstract class ListLookup {
   public abstract List resolve(String name, List list);
}
