/*
 * Runnable that first runs a ConfigHolder, built from the dispatcher's backend, through the
 * executor's runGuarded. It then checks the active network. When connected, it calls dispatch on
 * the owner with the request and attempt number. Otherwise it runs an Event carrying the same data
 * through runGuarded. A TransportException in the try block makes the retrier schedule the request
 * with the attempt number raised by one, and onFinish runs on every path.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Runs the guarded cleanup, then dispatches the request when a network is
 * connected or hands it back to the guard otherwise. A failure of the guard
 * schedules a retry with the next attempt number.
 */
public final class ConnectivityRetryTask implements Runnable {
    public final Dispatcher owner;
    public final TransportContext request;
    public final int retryCount;
    public final Runnable onFinish;

    public ConnectivityRetryTask(Dispatcher dispatcher, TransportContext request, int retryCount, Runnable onFinish) {
        this.owner = dispatcher;
        this.request = request;
        this.retryCount = retryCount;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        Dispatcher dispatcher = this.owner;
        Executor executor = (Executor) dispatcher.executor;
        TransportContext request = this.request;
        int retryCount = this.retryCount;
        Runnable onFinish = this.onFinish;
        try {
            TransportBackend transportBackend = (TransportBackend) dispatcher.backend;
            ConfigHolder configHolder = new ConfigHolder(16, transportBackend);
            ((GuardedStore) executor).runGuarded(configHolder);

            Context context = (Context) dispatcher.context;
            // getActiveNetworkInfo can return null when no network is active, hence the null check
            // before isConnected.
            Object systemService = context.getSystemService((String)"connectivity");
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                this.owner.dispatch(request, retryCount);
            } else {
                Event event = new Event(dispatcher, request, retryCount, 4);
                ((GuardedStore) executor).runGuarded(event);
            }
        } catch (TransportException e) {
            Component2 component2 = (Component2) dispatcher.retrier;
            // The scheduled attempt is one above the one this task ran with; for example, a task
            // run with 2 schedules 3.
            retryCount += 1;
            component2.scheduleRetry(request, retryCount, false);
        } finally {
            // Runs after success, after a scheduled retry and when another exception escapes, so
            // the caller's completion hook is not skipped on any of these paths.
            onFinish.run();
        }
    }
}
