/*
 * Static helpers over the platform back-gesture API: they find a view's dispatcher, wrap a
 * Runnable in a callback, and register or unregister it, taking Object parameters and casting them
 * to the platform types.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackDispatcherCompat {
   public static OnBackInvokedDispatcher getDispatcher(View view) {
      return view.findOnBackInvokedDispatcher();
   }

   public static void unregisterCallback(Object dispatcher, Object callback) {
      ((OnBackInvokedDispatcher)dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback)callback);
   }

   public static OnBackInvokedCallback createCallback(Runnable callback) {
      return new e6(2, callback);
   }

   /**
    * Priority 1000000 is the platform's overlay priority.
    */
   public static void registerCallback(Object dispatcher, Object callback) {
      ((OnBackInvokedDispatcher)dispatcher).registerOnBackInvokedCallback(1000000, (OnBackInvokedCallback)callback);
   }
}
