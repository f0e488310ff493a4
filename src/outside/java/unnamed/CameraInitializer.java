/*
 * A single converter whose kind picks one of three functions. Kind 0 settles the payload's request
 * future from a completion throwable and returns Unit.a. Kind 1 stores the given camera provider
 * and the service's application context into the shared CameraContext instance and returns that
 * instance. Any other kind ignores its input and returns field j of the payload provider.
 */
package unnamed;

import android.content.Context;

import de.garlavia.app.DashcamService;

import java.util.concurrent.CancellationException;

public final class CameraInitializer extends LambdaBase implements Converter {
    public final int kind;
    public final Object payload;

    public CameraInitializer(int i, Object obj) {
        super(1);
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final Object convert(Object proto) {
        switch (kind) {
            case 0:
                Throwable th = (Throwable) proto;
                RequestHolder holder = (RequestHolder) payload;
                // A null throwable means normal completion, and by then the future must already be
                // done, or IllegalArgumentException is thrown.
                if (th == null) {
                    if (!holder.future.isDone()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } else if (th instanceof CancellationException) {
                    // Cancellation cancels the future with interruption allowed, instead of
                    // failing it.
                    holder.future.cancel(true);
                } else {
                    Completer completer = holder.future;
                    // Unwraps one level: if a wrapper exception has a cause, the cause goes to the
                    // completer, otherwise the throwable itself does.
                    Throwable cause = th.getCause();
                    completer.j(cause != null ? cause : th);
                }
                return Unit.a;
            case 1:
                CameraProvider cameraProvider = (CameraProvider) proto;
                CameraContext cameraContext = CameraContext.instance;
                Intrinsics.d(cameraProvider, "cameraX");
                // Writes into a shared singleton, so each call replaces the provider and context
                // stored by earlier calls.
                cameraContext.cameraProvider = cameraProvider;
                Context context = ContextUtil.getApplicationContext((DashcamService) payload);
                Intrinsics.d(context, "getApplicationContext(context)");
                cameraContext.context = context;
                return cameraContext;
            default:
                // Reached for every kind other than 0 and 1; the argument is ignored.
                return ((CameraProvider) payload).j;
        }
    }
}
