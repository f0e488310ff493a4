/*
 * Returns a result chosen by kind. Kind 0 gives an iterator over a list, kind 1 reports an
 * activity as fully drawn, kind 2 reads a whole file into bytes, and any other kind cancels a task
 * and returns Unit. Every throwable raised is passed on unchanged through the rethrow helper,
 * checked ones included.
 */
package unnamed;

import de.garlavia.app.PodActivity;
import de.garlavia.app.WerksActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class ResultTask implements ResultSupplier {
    public final int kind;
    public final Object payload;

    public ResultTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object get() {
        try {
            int kind = this.kind;
            Object payload = this.payload;
            switch (kind) {
                case 0:
                    return ((ArrayList)payload).iterator();
                case 1:
                    ((ComponentActivity)payload).reportFullyDrawn();
                    return null;
                case 2:
                    File file = (File)payload;
                    int noFlags = PodActivity.NO_FLAGS;
                    Intrinsics.checkNotNullParameter(file, "<this>");
                    FileInputStream stream = new FileInputStream(file);

                    byte[] result;
                    try {
                        long length = file.length();
                        // Arrays are indexed by int, so a file longer than Integer.MAX_VALUE bytes
                        // fails before any reading.
                        if (length > 2147483647L) {
                            throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
                        }

                        int size = (int)length;
                        byte[] tmp = new byte[size];
                        int remaining = size;

                        int offset = 0;
                        // A single read may return fewer bytes than asked, so reading loops until
                        // the size is filled or the stream ends.
                        while (remaining > 0) {
                            int read = stream.read(tmp, offset, remaining);
                            if (read < 0) {
                                break;
                            }

                            remaining -= read;
                            offset += read;
                        }

                        // If the file shrank while reading, the array is trimmed to what was read.
                        // For example, 100 bytes expected and 60 read gives a 60-byte result.
                        if (remaining > 0) {
                            tmp = Arrays.copyOf(tmp, offset);
                            Intrinsics.checkNotNullExpressionValue(tmp, "copyOf(...)");
                            result = tmp;
                        } else {
                            // One extra byte is read to detect a file that became longer than its
                            // reported length.
                            int nextByte = stream.read();
                            if (nextByte == -1) {
                                result = tmp;
                            } else {
                                // The file grew while reading; collect the rest and append it
                                GrowableByteBuffer out = new GrowableByteBuffer(8193);
                                out.write(nextByte);
                                StreamCopier.copyTo(stream, out);
                                int estimatedSize = size + out.size();
                                // An int overflow of the combined size shows up as a negative sum.
                                if (estimatedSize < 0) {
                                    throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                                }

                                byte[] bufArray = out.buffer();
                                // The array grows to the combined size so the extra bytes can
                                // follow the first size bytes.
                                tmp = Arrays.copyOf(tmp, estimatedSize);
                                Intrinsics.checkNotNullExpressionValue(tmp, "copyOf(...)");
                                ArrayUtils.arraycopy(size, 0, out.size(), bufArray, tmp);
                                result = tmp;
                            }
                        }
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            Closeables.closeFinally(stream, e);
                        }
                    }

                    // On success the stream is closed here, and on failure it is closed in the
                    // catch path before rethrowing.
                    stream.close();
                    return result;
                default:
                    Cancellable task = (Cancellable)payload;
                    int zero = WerksActivity.ZERO;
                    task.cancel();
                    return Unit.INSTANCE;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
