/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit.vision.text). ML Kit (com.google.mlkit
 * text-recognition) is not served for this build, and its recogniser model runs only on Android
 * devices. The stand-in recogniser finds no text: every picture gives an empty Text.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return image -> Tasks.forResult(new Text(""));
    }
}
