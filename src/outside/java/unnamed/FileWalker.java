/*
 * A lazily iterated sequence whose iterator type is chosen by kind. The File constructor fixes
 * kind 0 with bottom-up direction, giving a directory-walking iterator. The other constructor
 * takes a source sequence, a function and an explicit kind, giving one of two other iterators.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;

public final class FileWalker implements ElementSequence {
    public final int kind;
    public final Object source;
    public final Object parameter;

    public FileWalker(File directory) {
        this.kind = 0;
        // Directory walks default to bottom-up order.
        this.parameter = WalkDirection.BOTTOM_UP;
        this.source = directory;
    }

    public FileWalker(ElementSequence source, ElementFunction direction, int i) {
        this.kind = i;
        this.source = source;
        this.parameter = direction;
    }

    @Override // unnamed.ElementSequence
    public final Iterator iterator() {
        // Each iterator is built from this object; any kind other than 0 or 1 selects the derived
        // iterator.
        switch (this.kind) {
            case 0:
                return new FileWalkIterator(this);
            case 1:
                return new SequenceIterator(this);
            default:
                return new DerivedSequenceIterator(this);
        }
    }
}
