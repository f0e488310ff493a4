/*
 * Static helpers around the platform back-invocation dispatcher. They fetch an activity's
 * dispatcher, wrap a BackAction in an adapter callback and register it, and later remove that
 * callback. Dispatchers are passed as Object and cast, so callers must supply the value
 * getDispatcher returned.
 */
package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackHandlerCompat {

    public static OnBackInvokedDispatcher getDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback registerCallback(Object dispatcher, BackAction action) {
        // A null action fails here, before any callback is registered.
        Objects.requireNonNull(action);
        BackCallbackAdapter callback = new BackCallbackAdapter(0, action);
        BackDispatcherHelper.register((OnBackInvokedDispatcher) dispatcher, callback);
        // The adapter is returned so the caller can later pass the same object to
        // unregisterCallback.
        return callback;
    }

    public static void unregisterCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(BackDispatcherHelper.asCallback(callback));
    }
}
