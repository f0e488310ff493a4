/*
 * Handle returned for a registered back callback; cancel detaches the callback from the dispatcher
 * and from the callback's own list of handles.
 */
package unnamed;

public final class OnBackPressedCancellable implements Cancellable {

    public final OnBackPressedHelper dispatcher;

    public final OnBackPressedCallback callback;

    public OnBackPressedCancellable(OnBackPressedHelper dispatcher, OnBackPressedCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        this.dispatcher.callbacks.remove(this.callback);
        // 解除回调
        if (Intrinsics.areEqual(this.dispatcher.inProgressCallback, this.callback)) {
            this.callback.remove();
            this.dispatcher.inProgressCallback = null;
        }

        // mCancellable must implement ResultSupplier. It runs once and is then cleared, so a
        // second cancel skips it.
        this.callback.cancellables.remove(this);
        Function0 cancellable = this.callback.mCancellable;
        if (cancellable != null) {
            ((ResultSupplier) cancellable).get();
        }

        this.callback.mCancellable = null;
    }
}
