/*
 * A single Runnable whose behavior is fixed by the kind given at construction. Its two untyped
 * arguments are cast differently in each branch.
 */
package unnamed;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                QueueRecord record = (QueueRecord) first;
                // Completes the record only if the captured handler is still the record's current
                // one, so a dispatch queued for a replaced handler does nothing.
                if ((HandlerRecord) second == record.currentHandler) {
                    record.complete();
                }
                return;
            }
            case 1: {
                ListenerEntry entry = (ListenerEntry) first;
                ListenerRegistry registry = (ListenerRegistryImpl) second;
                ((ArrayList) registry.owner.listeners).remove(entry);
                registry.entries.remove(entry);
                return;
            }
            case 2: {
                CaptureSession session = (CaptureSession) first;
                Surface surface = (Surface) second;
                ((SurfaceSink) session.sink).setOutputSurface(surface);
                return;
            }
            case 3: {
                ((Converter) first).convert((List) second);
                return;
            }
            case 4: {
                Iterable iterable = (List) first;
                ValueHolder holder = (ValueHolder) second;
                // For each supplier/converter pair, the supplier is called when the holder has no
                // value; otherwise the value is passed to the converter.
                for (Object obj : iterable) {
                    ObjectPair pair = (ObjectPair) obj;

                    ResultSupplier supplier = (ResultSupplier) pair.first;
                    Converter converter = (Converter) pair.second;
                    Object value = holder.value;
                    if (value == null) {
                        supplier.supply();
                    } else {
                        converter.convert(value);
                    }
                }
                return;
            }
            case 5: {
                JobRecord job = (JobRecord) first;
                Completer completer = (Completer) second;
                // Produces and sets the result unless the job's future holds a CancelledException,
                // in which case the completer is cancelled instead.
                if (!(job.future.value instanceof CancelledException)) {
                    completer.set(job.producer.produce());
                } else {
                    completer.cancel(true);
                }
                return;
            }
            // Every kind other than 0 through 5 lands here. The pending future is cancelled only
            // when the worker's future holds a CancelledException.
            default: {
                WorkerRecord worker = (WorkerRecord) first;
                Future future = (PendingFuture) second;
                if (worker.future.value instanceof CancelledException) {
                    future.cancel(true);
                }
                return;
            }
        }
    }

    /**
     * Argument order is first object, kind, second object.
     */
    public DispatchRunnable(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }
}
