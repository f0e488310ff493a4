/*
 * Callbacks for an int-identified load: started, fractional progress, finished.
 */
package unnamed;

public interface ProgressListener {
    void onLoadFinished(int id);
    void onLoadProgress(int id, float progress);
    void onLoadStarted(int id);
}
