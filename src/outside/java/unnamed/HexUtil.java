/*
 * Holds the lowercase hexadecimal digit bytes and reads one UTF-8 line from a buffered source,
 * removing its line ending.
 */
package unnamed;

import java.io.EOFException;

public abstract class HexUtil {
    public static final byte[] HEX_DIGITS;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        HEX_DIGITS = bytes;
    }

    // Reads a line of byteCount bytes, dropping a trailing '\r' and the line terminator
    public static final String readUtf8Line(BufferedSource source, long byteCount) throws EOFException {
        // With byteCount 0, the '\r' check is skipped, which avoids reading offset -1. An empty
        // string is read and one byte is skipped.
        if (byteCount > 0L) {
            long newline = byteCount - 1L;
            if (source.getByte(newline) == 13) {
                String line = source.readString(newline, Charsets.UTF_8);
                source.skip(2L);
                return line;
            }
        }
        String line = source.readString(byteCount, Charsets.UTF_8);
        source.skip(1L);
        return line;
    }
}
