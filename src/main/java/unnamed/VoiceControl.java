package unnamed;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import de.garlavia.app.MainActivity;

/**
 * The voice input of the main screen: one SpeechRecognizer session at a time, whose callbacks
 * (VoiceRecognitionListener) hand the spoken text to the activity.
 */
public final class VoiceControl {
    /** Set once offline recognition lacks the language; later sessions then ask online. */
    public static boolean offlineUnavailable;

    public final MainActivity host;
    /** The recognizer of the running session; callbacks of any other one are ignored. */
    public SpeechRecognizer activeRecognizer;
    public boolean listening;
    public boolean speechDetected;
    public boolean preferOffline;
    /** Whether this session has already been restarted after a dropped connection. */
    public boolean recovered;

    public VoiceControl(MainActivity host) {
        this.host = host;
    }

    /** Starts a new listening session (offline recognition preferred while it is known to work). */
    public void start() {
        recovered = false;
        startListening(!offlineUnavailable);
    }

    /** Listens once, offline preferred if asked; partial results are shown while speaking. */
    public void startListening(boolean offline) {
        finishSession();
        preferOffline = offline && !offlineUnavailable;
        speechDetected = false;
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(host);
        recognizer.setRecognitionListener(new VoiceRecognitionListener(this, recognizer));
        activeRecognizer = recognizer;
        listening = true;
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageManager.languageCode)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, preferOffline)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5));
    }

    /** After a dropped connection before any speech: listens once more, silently; false if already done. */
    public boolean recoverSilently() {
        if (recovered) {
            return false;
        }
        recovered = true;
        startListening(preferOffline);
        return true;
    }

    /** Ends the session: its recognizer is released and no longer delivers. */
    public void finishSession() {
        SpeechRecognizer recognizer = activeRecognizer;
        activeRecognizer = null;
        if (recognizer != null) {
            recognizer.destroy();
        }
    }

    /** Stops listening at once. */
    public void stopListening() {
        listening = false;
        SpeechRecognizer recognizer = activeRecognizer;
        if (recognizer != null) {
            recognizer.cancel();
        }
        finishSession();
    }
}
