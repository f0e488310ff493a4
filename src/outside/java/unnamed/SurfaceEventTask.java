/*
 * Runnable that sends one FrameEvent carrying the surface to the consumer when run. Mode 0 sends
 * event code 3, and any other mode sends code 4.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceEventTask implements Runnable {
    public final int mode;
    public final FrameConsumer consumer;
    public final Surface surface;

    public SurfaceEventTask(FrameConsumer consumer, Surface surface, int i) {
        this.mode = i;
        this.consumer = consumer;
        this.surface = surface;
    }

    @Override
    public final void run() {
        int i = this.mode;
        if (i == 0) {
            FrameEvent frameEvent = new FrameEvent(3, surface);
            consumer.accept(frameEvent);
            return;
        }
        // Any mode other than 0 lands here, not just 1.
        FrameEvent frameEvent = new FrameEvent(4, surface);
        consumer.accept(frameEvent);
    }
}
