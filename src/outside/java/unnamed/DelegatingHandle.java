/*
 * Handle that forwards each method it overrides directly to the wrapped delegate and returns the
 * delegate's results. It adds no state, checks or ordering of its own, so callers see exactly the
 * delegate's behaviour, including how it treats listeners and callbacks.
 */
package unnamed;

import android.graphics.Rect;

public final class DelegatingHandle implements Handle {
    /**
     * Fixed at construction; every call goes to it.
     */
    public final Handle delegate;

    public DelegatingHandle(Handle handle) {
        this.delegate = handle;
    }

    @Override
    public final Attributes getAttributes() {
        return this.delegate.getAttributes();
    }

    @Override
    public final void begin() {
        this.delegate.begin();
    }

    @Override
    public final void apply(Attributes attributes) {
        this.delegate.apply(attributes);
    }

    @Override
    public final void end() {
        this.delegate.end();
    }

    @Override
    public final Rect getBounds() {
        return this.delegate.getBounds();
    }

    @Override
    public final void setIndex(int i) {
        this.delegate.setIndex(i);
    }

    @Override
    public final void setListener(Listener listener) {
        this.delegate.setListener(listener);
    }

    @Override
    public final void reset() {
        this.delegate.reset();
    }

    @Override
    public final void attach(Callback callback) {
        this.delegate.attach(callback);
    }
}
