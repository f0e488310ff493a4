/*
 * Single-method callback that is handed a ResultEvent through onResult.
 */
package unnamed;

public interface ResultListener {
    void onResult(ResultEvent result);
}
