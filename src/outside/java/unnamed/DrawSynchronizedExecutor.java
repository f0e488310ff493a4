/*
 * Holds one runnable and runs it during the next draw pass of the activity's decor view, acting as
 * its own draw listener. execute stores the task and forces a redraw, or posts an animation
 * callback when the listener is not yet attached. After a task runs, the listener detaches once
 * the activity's draw state reports ready; with nothing pending it detaches after a 10 second
 * deadline set at construction. Removal is posted to run(), not done inside onDraw.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class DrawSynchronizedExecutor implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
   public Runnable pending;
   public boolean attached;
   public final HostActivity activity;
   // Time after which an idle draw listener removes itself.
   public final long deadline;

   public DrawSynchronizedExecutor(HostActivity activity) {
      this.activity = activity;
      this.deadline = SystemClock.uptimeMillis() + 10000L;
      this.attached = false;
   }

   public final void attach(View decor) {
      if (!this.attached) {
         this.attached = true;
         decor.getViewTreeObserver().addOnDrawListener(this);
      }
   }

   @Override
   public final void execute(Runnable runnable) {
      // A later call replaces any task not yet run, so only the newest runnable is kept.
      this.pending = runnable;
      View decorView = this.activity.getWindow().getDecorView();
      if (this.attached) {
         // invalidate must be called on the main thread; other threads use postInvalidate.
         if (Looper.myLooper() == Looper.getMainLooper()) {
            decorView.invalidate();
         } else {
            decorView.postInvalidate();
         }
      } else {
         decorView.postOnAnimation(new RunnableWrapper(18, this));
      }

   }

   @Override
   public final void onDraw() {
      Runnable runnable = this.pending;
      if (runnable != null) {
         runnable.run();
         this.pending = null;
         DrawState drawState = this.activity.drawState;
         boolean ready;
         synchronized(drawState.lock) {
            ready = drawState.ready;
         }

         if (ready) {
            // Clearing attached lets a later attach add the listener again.
            this.attached = false;
            // Draw listeners cannot be removed from inside onDraw, so run() removes this one after
            // the pass.
            this.activity.getWindow().getDecorView().post(this);
         }
      } else if (SystemClock.uptimeMillis() > this.deadline) {
         this.attached = false;
         this.activity.getWindow().getDecorView().post(this);
      }

   }

   @Override
   public final void run() {
      this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
   }
}
