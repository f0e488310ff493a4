/*
 * Carries the non-null throwable a future failed with; FALLBACK holds a prebuilt FailureInfo with
 * a fixed message.
 */
package unnamed;

import java.util.Objects;

public final class FutureFailure {
    public static final FutureFailure FALLBACK = new FutureFailure(new FailureInfo("Failure occurred while trying to finish a future.", 0));
    public final Throwable cause;

    public FutureFailure(Throwable th) {
        boolean enabled = Config.ENABLED;
        // A null argument throws NullPointerException before the field is set.
        Objects.requireNonNull(th);
        this.cause = th;
    }
}
