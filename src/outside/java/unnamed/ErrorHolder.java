/*
 * Holds an optional Throwable. Shared SUCCESS and ERROR instances are built at class load, unless
 * StateHolder.DISABLED leaves both null.
 */
package unnamed;

public final class ErrorHolder {
    public static ErrorHolder SUCCESS;
    public static ErrorHolder ERROR;
    public final Throwable error;

    static {
        if (StateHolder.DISABLED) {
            SUCCESS = null;
            ERROR = null;
        } else {
            SUCCESS = new ErrorHolder(null, false);
            ERROR = new ErrorHolder(null, true);
        }
    }

    public ErrorHolder(Throwable error, boolean flag) {
        this.error = error;
    }
}
