/*
 * Reacts to cancellation by kind: 0 cancels a scheduled future without interrupting it, 1 passes
 * the cause to a voice result handler, and any other kind disposes a disposable. toString names
 * the matching variant and its target.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandler implements CancelHandlerBase {
   public final int kind;
   public final Object target;

   public CancelHandler(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final String toString() {
      switch (this.kind) {
         case 0:
            return "CancelFutureOnCancel[" + (ScheduledFuture)this.target + "]";
         case 1:
            // hexHash is given this wrapper rather than the target object.
            return "CancelHandler.UserSupplied[" + VoiceResultHandler.class.getSimpleName() + "@" + ObjectIdentity.hexHash(this) + "]";
         default:
            return "DisposeOnCancel[" + (Disposable)this.target + "]";
      }
   }

   @Override
   public final void onCancel(Throwable cause) {
      switch (this.kind) {
         case 0:
            ((ScheduledFuture)this.target).cancel(false);
            break;
         case 1:
            ((VoiceResultHandler)this.target).convert(cause);
            break;
         default:
            ((Disposable)this.target).dispose();
      }
   }
}
