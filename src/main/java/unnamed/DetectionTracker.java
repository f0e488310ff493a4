package unnamed;

import java.util.ArrayDeque;

/** Speed-sign confirmation state of the dashcam's frame analysis: the newest detected speeds and the last one reported. */
public final class DetectionTracker {
    public final ArrayDeque<Integer> history = new ArrayDeque<>();
    public int lastSpeed;
}
