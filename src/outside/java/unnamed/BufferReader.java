/*
 * Turns the contents of a ByteBuffer into a ParsedBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BufferReader {
    ParsedBuffer read(ByteBuffer byteBuffer);
}
