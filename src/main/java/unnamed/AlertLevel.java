/*
 * Three alert levels, declared in order VIOLATION, CLOSE, INFO.
 */
package unnamed;

public enum AlertLevel {
    VIOLATION,
    CLOSE,
    INFO;

    private AlertLevel() {
    }
}
