/*
 * Pairs a Handler, fixed at construction, with an initially empty raw HashMap of callbacks.
 */
package unnamed;

import android.os.Handler;

import java.util.HashMap;

public final class HandlerCallbackRegistry {
    public final Handler handler;
    public final HashMap callbacks = new HashMap();

    public HandlerCallbackRegistry(Handler handler) {
        this.handler = handler;
    }
}
