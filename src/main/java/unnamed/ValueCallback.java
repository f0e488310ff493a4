/*
 * Callback that receives one untyped result value.
 */
package unnamed;

public interface ValueCallback {
    void onResult(Object value);
}
