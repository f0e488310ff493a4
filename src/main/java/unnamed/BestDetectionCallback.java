/*
 * Reads a text recognition result and picks the tallest element whose trimmed text matches
 * DashcamService.digitsPattern and parses to one of DashcamService.allowedSpeeds. That pick goes
 * into the tracker's history, which keeps the last five picks. The speed is reported once through
 * DashcamService.speedLimitListener when at least three of those five agree and it differs from
 * the tracker's lastSpeed. A frame with no qualifying element leaves the history untouched. The
 * method always returns Unit.
 */
package unnamed;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;

import de.garlavia.app.DashcamService;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class BestDetectionCallback implements Converter {
    public final DetectionTracker tracker;
    public final int minHeightFactor;

    public BestDetectionCallback(DetectionTracker tracker, int minHeightFactor) {
        this.tracker = tracker;
        this.minHeightFactor = minHeightFactor;
    }

    @Override
    public final Object convert(Object obj) {
        DetectionTracker tracker = this.tracker;
        int factor = this.minHeightFactor;
        Text result = (Text) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNull(result);

        // Minimum accepted box height scales with the factor. For example, factor 500 gives 30 px,
        // so a 29 px high number is ignored.
        float minHeight = 0.06f * factor;
        int count = 0;
        int bestSpeed = 0;
        int maxHeight = 0;

        for (Object groupObj : Collections.unmodifiableList(result.getTextBlocks())) {
            Text.TextBlock entry = (Text.TextBlock) groupObj;
            List segments;
            synchronized (entry) {
                segments = entry.getLines();
            }

            for (Text.Line segment : (List<Text.Line>) segments) {
                List detections;
                synchronized (segment) {
                    detections = segment.getElements();
                }

                Iterator iterator = detections.iterator();
                while (iterator.hasNext()) {
                    Text.Element item = (Text.Element) iterator.next();
                    String text = (String) item.getText();
                    if (text == null) {
                        text = "";
                    }

                    String clean = kotlin.text.StringsKt.trim((CharSequence) text).toString();
                    if (DashcamService.digitsPattern.matches(clean)) {
                        Integer speedVal = kotlin.text.StringsKt.toIntOrNull(clean);

                        if (speedVal != null) {
                            int currentSpeed = speedVal.intValue();
                            if (DashcamService.allowedSpeeds.contains(speedVal)) {
                                Rect r = (Rect) item.getBoundingBox();
                                // An element without a bounding box counts as height 0. Since
                                // maxHeight starts at 0 and the test below is strict, such an
                                // element never becomes the pick.
                                int h = (r != null) ? r.height() : 0;
                                int heightInt = h;

                                // The strict greater-than means that among equally tall candidates
                                // the first one seen wins.
                                if (!(heightInt < minHeight) && heightInt > maxHeight) {
                                    maxHeight = heightInt;
                                    bestSpeed = currentSpeed;
                                }
                            }
                        }
                    }

                }
            }
        }

        // Логика подтверждения (History)
        if (bestSpeed != 0) {
            // New picks go to the end and the loop below drops from the front, so only the five
            // most recent picks remain.
            tracker.history.addLast(Integer.valueOf(bestSpeed));
            ArrayDeque<Integer> speedHistory;
            while (true) {
                speedHistory = tracker.history;
                if (speedHistory.size() <= 5) {
                    break;
                }
                speedHistory.removeFirst();
            }

            // Counts how many retained picks equal this frame's pick, including the one just
            // added.
            if (speedHistory == null || !speedHistory.isEmpty()) {
                Iterator it = speedHistory.iterator();
                while (it.hasNext()) {
                    if (((Number) it.next()).intValue() == bestSpeed) {
                        count++;
                        if (count < 0) {
                            kotlin.collections.CollectionsKt.throwCountOverflow();
                            throw null;}
                    }
                }
            }

            // Trace: history [50, 50, 70, 50] gives count 3 for 50, so 50 is reported and stored
            // as lastSpeed. Later frames reading 50 again do not report it a second time.
            if (count >= 3 && bestSpeed != tracker.lastSpeed) {
                tracker.lastSpeed = bestSpeed;
                kotlin.text.Regex patternHelper = DashcamService.digitsPattern;
                Converter listener = DashcamService.speedLimitListener;
                if (listener != null) {
                    listener.convert(Integer.valueOf(bestSpeed));
                }
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
