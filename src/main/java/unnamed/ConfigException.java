/*
 * Checked exception carrying a message; the one-argument constructor rejects a null message, while
 * the two-argument one ignores its int and skips that check.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public ConfigException(String message, int ignored) {
        super(message);
    }
}
