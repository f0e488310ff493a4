/*
 * An IoTimeout that forwards each deadline and timeout call to delegate. The chaining methods
 * return whatever the delegate returns, not this wrapper, so further calls on the result bypass
 * the forwarding layer.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public final class ForwardingTimeout extends IoTimeout {

    /**
     * Must be assigned before any call, since every method dereferences it.
     */
    public IoTimeout delegate;

    @Override // unnamed.IoTimeout
    public final IoTimeout clearDeadline() {
        return this.delegate.clearDeadline();
    }

    @Override // unnamed.IoTimeout
    public final IoTimeout clearTimeout() {
        return this.delegate.clearTimeout();
    }

    @Override // unnamed.IoTimeout
    public final long deadlineNanoTime() {
        return this.delegate.deadlineNanoTime();
    }

    @Override // unnamed.IoTimeout
    public final IoTimeout deadlineNanoTime(long nanoTime) {
        return this.delegate.deadlineNanoTime(nanoTime);
    }

    @Override // unnamed.IoTimeout
    public final boolean hasDeadline() {
        return this.delegate.hasDeadline();
    }

    @Override // unnamed.IoTimeout
    public final void throwIfReached() throws InterruptedIOException {
        this.delegate.throwIfReached();
    }

    @Override // unnamed.IoTimeout
    public final IoTimeout timeout(long timeout) {
        // The unit is fixed to milliseconds here, and the timeout value is forwarded unchanged.
        NullChecks.checkParameterNotNull(TimeUnit.MILLISECONDS, "unit");
        return this.delegate.timeout(timeout);
    }
}
