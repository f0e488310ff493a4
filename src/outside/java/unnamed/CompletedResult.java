/*
 * Immutable record of a result together with its cancelHandler, onCancellation callback,
 * idempotentResume value and cancellation cause. A mask constructor and copy$default fill fields
 * according to bit flags. equals and hashCode cover all five fields.
 */
package unnamed;

public final class CompletedResult {

    public final Object result;
    public final CancelHandlerBase cancelHandler;
    public final SuspendInvoke onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    public CompletedResult(final Object result, final CancelHandlerBase cancelHandler, final SuspendInvoke onCancellation
    , final Object idempotentResume, final Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    /**
     * Bits 2, 4 and 16 replace cancelHandler, onCancellation and cancelCause with null, and
     * idempotentResume is always null here. Example: mask 20 nulls onCancellation and cancelCause
     * and keeps cancelHandler.
     */
    public CompletedResult(final Object result, final CancelHandlerBase cancelHandler
    , final SuspendInvoke onCancellation, final Throwable cancelCause, final int mask) {
        this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation, null, (mask & 16) != 0 ? null : cancelCause);
    }

    /**
     * result, onCancellation and idempotentResume are copied unchanged. Bit 2 keeps the existing
     * cancelHandler and bit 16 the existing cancelCause; otherwise the passed values are used, so
     * mask 0 replaces both.
     */
    public static CompletedResult copy$default(final CompletedResult $this, final CancelHandlerBase cancelHandler
    , final Throwable cancelCause, final int mask) {
        return new CompletedResult($this.result, (mask & 2) != 0 ? $this.cancelHandler : cancelHandler
        , $this.onCancellation, $this.idempotentResume
        , (mask & 16) != 0 ? $this.cancelCause : cancelCause);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof CompletedResult)) {
            return false;
        } else {
            final CompletedResult other = (CompletedResult) o;
            return Intrinsics.areEqual(this.result, other.result) && Intrinsics.areEqual(this.cancelHandler, other.cancelHandler) && Intrinsics.areEqual(this.onCancellation, other.onCancellation) && Intrinsics.areEqual(this.idempotentResume, other.idempotentResume) && Intrinsics.areEqual(this.cancelCause, other.cancelCause);
        }
    }

    @Override
    public int hashCode() {
        int resultHash = result == null ? 0 : result.hashCode();
        int hash = cancelHandler == null ? 0 : cancelHandler.hashCode();
        final int onCancellationHash = onCancellation == null ? 0 : onCancellation.hashCode();
        final int idempotentResumeHash = idempotentResume == null ? 0 : idempotentResume.hashCode();

        final Throwable cause = this.cancelCause;
        final int causeHash;
        if (cause == null) {
            causeHash = 0;
        } else {
            causeHash = cause.hashCode();
        }

        // Null fields hash as 0; the hashes fold with factor 31 in constructor order, from result
        // through cancelCause, matching equals.
        hash = (resultHash * 31 + hash) * 31 + onCancellationHash;
        return (hash * 31 + idempotentResumeHash) * 31 + causeHash;
    }

    @Override
    public String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ")";
    }
}
