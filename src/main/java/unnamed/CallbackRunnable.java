package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Runs a reply callback of TextToSpeechManager on the main thread: kind 0 when nothing could be
 * spoken, kind 1 when the utterance is done.
 */
public final class CallbackRunnable implements Runnable {
    public final Function0 supplier;
    public final int kind;

    public CallbackRunnable(Function0 supplier, int kind) {
        this.supplier = supplier;
        this.kind = kind;
    }

    @Override
    public final void run() {
        supplier.invoke();
    }
}
