/*
 * Service that feeds its own lifecycle events into the registry held in lifecycleRegistry, which
 * getLifecycle exposes: create, start on both start and bind, then stop followed by destroy.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class LifecycleService extends Service implements nk0 {
   public final sv1 lifecycleRegistry = new sv1(this);

   @Override
   public final dk0 getLifecycle() {
      return (pk0)this.lifecycleRegistry.K;
   }

   @Override
   public final IBinder onBind(Intent intent) {
      // Binding counts as a start; returning null means no binder is offered to clients.
      this.lifecycleRegistry.P(bk0.ON_START);
      return null;
   }

   @Override
   public void onCreate() {
      this.lifecycleRegistry.P(bk0.ON_CREATE);
      super.onCreate();
   }

   @Override
   public void onDestroy() {
      // Stop is dispatched before destroy so the lifecycle passes through its stopped state before
      // ending.
      this.lifecycleRegistry.P(bk0.ON_STOP);
      this.lifecycleRegistry.P(bk0.ON_DESTROY);
      super.onDestroy();
   }

   @Override
   public final void onStart(Intent intent, int startId) {
      this.lifecycleRegistry.P(bk0.ON_START);
      super.onStart(intent, startId);
   }
}
