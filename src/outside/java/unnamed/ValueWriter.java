/*
 * Writes values to a ValueSink; each method returns a ValueWriter, so calls can be chained.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {

    ValueWriter writeValue(final ValueSink writer, final Object value) throws IOException;

    ValueWriter writeLong(ValueSink writer, final long value) throws IOException;
}
