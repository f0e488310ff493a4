/*
 * Runs a Runnable on the next frame of the calling thread's Choreographer, wrapped in a
 * FrameCallbackAdapter.
 */
package unnamed;

import android.view.Choreographer;

public abstract class ChoreographerPoster {
    public static void postFrame(Runnable runnable) {
        Choreographer.getInstance().postFrameCallback(new FrameCallbackAdapter(runnable));
    }
}
