/*
 * Abstract mutable Set base for Kotlin interop whose size comes from the subclass's computeSize.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

import kotlin.jvm.internal.markers.KMutableSet;

public abstract class CountedSet extends AbstractSet implements Set, KMutableSet {
    public CountedSet() {
    }

    /**
     * Final, so every subclass reports its size only through computeSize.
     */
    @Override
    public final int size() {
        return computeSize();
    }

    public abstract int computeSize();

    public CountedSet(int i) {
    }
}
