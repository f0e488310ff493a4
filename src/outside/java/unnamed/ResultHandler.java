/*
 * Callback pair that reports success or failure for a FrameConsumer.
 */
package unnamed;

public interface ResultHandler {
    void onSuccess(FrameConsumer consumer);
    void onFailure(FrameConsumer consumer);
}
