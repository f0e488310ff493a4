/*
 * ScheduledFuture that reports zero delay in every unit and orders before every other Delayed,
 * since compareTo returns -1 whatever the argument.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ImmediateFuture extends ScheduledFutureBase implements ScheduledFuture {
    @Override
    public final int compareTo(Object obj) {
        Delayed delayed = (Delayed) obj;
        return -1;
    }

    @Override
    public final long getDelay(TimeUnit unit) {
        return 0L;
    }

    public ImmediateFuture(int id, Object context) {
        super(id, context);
    }
}
