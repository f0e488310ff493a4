/*
 * Byte sink that is also a WritableByteChannel. Each write method returns a BufferedSink, so calls
 * can be chained.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends fd1, WritableByteChannel {
    @Override
    void flush();

    BufferedSink write(byte[] bytes);

    BufferedSink writeByte(int value);

    BufferedSink K(ff data);

    BufferedSink writeInt(int value);

    BufferedSink writeShort(int value);

    BufferedSink writeUtf8(String text);
}
