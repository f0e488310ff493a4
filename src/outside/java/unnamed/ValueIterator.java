/*
 * Turns an iterator over Map entries into one over their values, mapping each element through
 * getValue; every element must be a Map.Entry.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class ValueIterator extends um2 {
    @Override
    public final Object a(Object obj) {
        return ((Map.Entry) obj).getValue();
    }

    public ValueIterator(Iterator it) {
        super(it);
    }
}
