/*
 * Runs one queued HTTP call on a dispatcher thread. It renames the thread after the request URL
 * and starts the call's timeout. It then fetches the response and reports either the response or
 * one failure to the callback. Finally it tells the dispatcher that the call has finished and
 * restores the thread name.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class CallRunnable implements Runnable {

    public final RequestCall call;
    public final ResponseCallback responseCallback;
    public volatile AtomicInteger callsPerHost;

    public CallRunnable(RequestCall requestCall, ResponseCallback responseCallback) {
        call = requestCall;
        this.responseCallback = responseCallback;
        callsPerHost = new AtomicInteger(0);
    }

    @Override
    public final void run() {
        String url = ((RequestData) call.request.data).getUrl();
        String name = "OkHttp ".concat(url);

        RequestCall request = call;

        Thread thread = Thread.currentThread();
        String currentThreadName = thread.getName();
        thread.setName(name);
        try {
            request.timeout.enter();
            boolean signalledCallback = false;
            try {
                HttpResponse response = request.getResponse();
                signalledCallback = true;
                responseCallback.onResponse(request, response);
            } catch (IOException e) {
                // signalledCallback separates two cases. An IOException thrown by the callback
                // after a response is only logged. One thrown while getting the response goes to
                // onFailure.
                if (signalledCallback) {
                    AppLog.INSTANCE.getClass();
                    AppLog.log(4, "Callback failure for " + RequestCall.toLoggableString(request), e);
                } else {
                    responseCallback.onFailure(request, e);
                }
            } catch (Throwable e) {
                // Any other throwable cancels the call, is reported as an IOException with the
                // original added as suppressed, and is then rethrown.
                request.cancel();
                if (!signalledCallback) {
                    IOException canceledException = new IOException("canceled due to " + e);
                    ExceptionUtil.addSuppressed(canceledException, e);
                    responseCallback.onFailure(request, canceledException);
                }
                throw e;
            } finally {
                // This runs on every path, so the dispatcher learns the call finished even after a
                // failure or a rethrow.
                request.holder.dispatcher.finished(this);
            }
        } finally {
            thread.setName(currentThreadName);
        }
    }
}
