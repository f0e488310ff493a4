/*
 * Receives either a failure through onError or a value through onResult.
 */
package unnamed;

public interface ResultCallback<T> {
    void onError(Throwable throwable);

    void onResult(Object obj);
}
