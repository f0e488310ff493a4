/*
 * Frame listener that marks and logs the first frame it sees, then checks each frame's tag bundle
 * for a video stream-update tag. When the tag's integer equals the target's hashCode and
 * target.matches(null) holds, it posts the callback to the main executor. This happens at most
 * once across everything sharing the fired flag.
 */
package unnamed;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoStreamUpdateListener extends FrameListener {
    public final AtomicBoolean fired;
    public final Continuation3 target;
    public final Callback callback;
    public boolean firstFrame;

    public VideoStreamUpdateListener(AtomicBoolean fired, Continuation3 target, Callback callback) {
        this.fired = fired;
        this.target = target;
        this.callback = callback;
        this.firstFrame = true;
    }

    @Override
    public final void onFrame(int i, ImageInfo imageInfo) {
        if (this.firstFrame) {
            this.firstFrame = false;
            imageInfo.markFirstFrame();
            SystemClock.uptimeMillis();
            SystemClock.elapsedRealtime();
            Logs.log(3, "VideoCapture");
        }
        AtomicBoolean fired = this.fired;
        // Skips the tag lookup once dispatch has happened.
        if (!fired.get()) {
            Object tag = imageInfo.getTagBundle().tags.get("androidx.camera.video.VideoCapture.streamUpdate");
            if (tag != null) {
                int streamId = (Integer) tag;
                Continuation3 target = this.target;
                // getAndSet ensures one dispatch even if several frames match concurrently.
                if (streamId == target.hashCode() && target.matches(null) && !fired.getAndSet(true)) {
                    ExecutorHolder.mainExecutor().execute(new DispatchRunnable(this, 1, this.callback));
                }
            }
        }
    }
}
