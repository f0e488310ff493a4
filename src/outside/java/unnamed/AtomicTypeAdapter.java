/*
 * Wraps another um1 and converts values passing through it, with kind choosing the conversion.
 * Kind 0 maps between Date and Timestamp, kind 1 between a number and AtomicLong, and kind 2
 * between a sequence of numbers and AtomicLongArray. Any other kind passes values through but
 * handles null itself. read and write mirror each other for each kind.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public final class AtomicTypeAdapter extends um1 {

    public static final v8 FACTORY = new v8(4);

    public final int kind;
    public final um1 delegate;

    public AtomicTypeAdapter(um1 delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public Object read(fi reader) throws MalformedURLException, UnknownHostException, kq0 {
        switch (kind) {
            case 0: {
                // The millisecond time of the delegate's Date is copied into a new Timestamp; a
                // null Date stays null.
                Date date = (Date) delegate.read(reader);
                if (date != null) {
                    return new Timestamp(date.getTime());
                } else {
                    return null;
                }
            }
            case 1: {
                Number number = (Number) delegate.read(reader);
                // longValue widens any Number, so a decoded 3.9 becomes AtomicLong 3.
                return new AtomicLong(number.longValue());
            }
            case 2: {
                ArrayList list = new ArrayList();
                // Elements are read between reader.b() and reader.n() while reader.z() is true,
                // and buffered because the length is known only at the end; e.g. [1,2,3] gives an
                // array of length 3.
                reader.b();
                while (reader.z()) {
                    Number number = (Number) delegate.read(reader);
                    list.add(Long.valueOf(number.longValue()));
                }
                reader.n();
                int length = list.size();
                AtomicLongArray array = new AtomicLongArray(length);
                for (int j = 0; j < length; ++j) {
                    array.set(j, (Long) list.get(j));
                }
                return array;
            }
            default: {
                Object value;
                // token 9 is a null value: consume it and yield null
                if (reader.X() != 9) {
                    value = delegate.read(reader);
                } else {
                    reader.T();
                    value = null;
                }
                return value;
            }
        }
    }

    @Override
    public void write(li writer, Object value) throws IOException {
        switch (kind) {
            case 0: {
                Timestamp timestamp = (Timestamp) value;
                // Timestamp extends Date, so the delegate writes it as a Date.
                delegate.write(writer, timestamp);
                break;
            }
            case 1: {
                AtomicLong atomicLong = (AtomicLong) value;
                // Only the current value is written, so reading it back creates a new AtomicLong.
                Long longValue = atomicLong.get();
                delegate.write(writer, longValue);
                break;
            }
            case 2: {
                AtomicLongArray array = (AtomicLongArray) value;
                writer.e();
                int length = array.length();
                for (int i = 0; i < length; ++i) {
                    Long longValue = array.get(i);
                    delegate.write(writer, longValue);
                }
                writer.n();
                break;
            }
            default:
                // Null goes to writer.v() instead of the delegate, mirroring the null check in
                // read.
                if (value == null) {
                    writer.v();
                } else {
                    delegate.write(writer, value);
                }
        }
    }
}
