/*
 * Iterates the lines of the BufferedReader held in source, reading one line ahead. hasNext reads
 * only when no line is buffered and the end hasn't been seen, so repeated hasNext calls read
 * nothing extra. next hands out the buffered line and clears it. Removal is refused.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineReaderIterator implements Iterator, oi0 {
    public String nextLine;
    /**
     * Once readLine returns null this stays true, so the reader is never read again after its end.
     */
    public boolean endReached;
    public final ho source;

    public LineReaderIterator(ho lines) {
        this.source = lines;
    }

    @Override
    public final boolean hasNext() {
        try {
            if (this.nextLine == null && !this.endReached) {
                String line = ((BufferedReader) this.source.b).readLine();
                this.nextLine = line;
                if (line == null) {
                    this.endReached = true;
                }
            }
            return this.nextLine != null;
        } catch (Throwable throwable) {
            // Any failure from readLine, IOException included, propagates as is without being
            // wrapped or declared.
            throw sneakyThrow(throwable);
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        String line = this.nextLine;
        // Clearing the buffer makes the next hasNext read a fresh line.
        this.nextLine = null;
        vg0.b(line);
        return line;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original exception propagate unchanged; no value is ever
        // returned.
        throw (T) thrown;
    }
}
