/*
 * Checked exception carrying an integer error code alongside its message and an
 * IllegalArgumentException cause.
 */
package unnamed;

public final class CodedException extends Exception {
    public final int errorCode;

    public CodedException(String msg, int errorCode, IllegalArgumentException e) {
        super(msg, e);
        this.errorCode = errorCode;
    }
}
