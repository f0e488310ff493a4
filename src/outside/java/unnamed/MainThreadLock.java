/*
 * Holds a lock object. Kind 1 also builds a Handler on the main looper with a MainHandlerCallback
 * that is given this instance; every other kind creates only the lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadLock {
    /**
     * Not assigned anywhere in this class.
     */
    public static MainThreadLock instance;
    public final Object lock;

    public MainThreadLock(int kind) {
        switch (kind) {
            case 1: {
                Object lock = new Object();
                this.lock = lock;
                new Handler(Looper.getMainLooper(), new MainHandlerCallback(0, this));
                break;
            }
            default: {
                Object lock = new Object();
                this.lock = lock;
                break;
            }
        }
    }
}
