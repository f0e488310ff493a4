/*
 * Event handler whose kind picks one of two actions. Kind 0 looks up a Controller through a weak
 * reference and queues work on its executor. Any other kind counts down a CameraEvent's pending
 * count, closes the CameraEvent when it is marked closed and the count reaches zero, and forwards
 * the event to its next handler.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class CountedCloser implements EventHandler {

    public final int kind;
    public final Object target;

    public CountedCloser(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void dispatch(Event event) throws Exception {
        switch (kind) {
            case 0: {
                // A collected controller makes the event a no-op.
                Controller controller = (Controller) ((WeakReference) ((ControllerRef) target).reference).get();
                if (controller != null) {
                    controller.executor.execute(new DispatchRunnable2(7, controller));
                    break;
                }
                break;
            }
            default: {
                CameraEvent cameraEvent = (CameraEvent) target;
                EventHandler nextHandler = null;
                Object object = cameraEvent.lock;
                synchronized (object) {
                    // one fewer pending; close once marked closed and nothing is pending
                    int nextPending = --cameraEvent.pending;
                    if (cameraEvent.closed && nextPending == 0) {
                        cameraEvent.close();
                    }
                    // next is read under the lock but dispatched after the lock is released, so
                    // the next handler never runs while this lock is held.
                    nextHandler = (EventHandler) cameraEvent.next;
                }
                if (nextHandler != null) {
                    nextHandler.dispatch(event);
                }
            }
        }
    }
}
