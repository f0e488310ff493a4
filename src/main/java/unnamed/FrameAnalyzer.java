package unnamed;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * The dashcam's frame analysis: reads the text on each camera frame and hands it to
 * BestDetectionCallback, which looks for speed signs (minimum height relative to the frame height).
 */
public final class FrameAnalyzer implements ImageAnalysis.Analyzer {
    public final TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    public final DetectionTracker tracker = new DetectionTracker();

    @Override
    public void analyze(ImageProxy image) {
        try {
            BestDetectionCallback callback = new BestDetectionCallback(tracker, image.getHeight());
            recognizer.process(InputImage.fromBitmap(image.toBitmap(), image.getImageInfo().getRotationDegrees()))
                    .addOnSuccessListener(Runnable::run, callback::convert);
        } finally {
            image.close();
        }
    }
}
