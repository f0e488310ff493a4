/*
 * Adapts Android's CloseGuard to rn: b opens the guard with the close method's name, close marks
 * it closed, and a warns if it is still open.
 */
package unnamed;

import android.util.CloseGuard;

public final class CloseGuardWrapper implements rn {
   public final CloseGuard closeGuard = new CloseGuard();

   @Override
   public final void a() {
      this.closeGuard.warnIfOpen();
   }

   @Override
   public final void b(String closeMethodName) {
      this.closeGuard.open(closeMethodName);
   }

   @Override
   public final void close() {
      this.closeGuard.close();
   }
}
