package unnamed;

import android.media.AudioManager;

/**
 * The text-to-speech part of DispatchRunnable2 (its type 23), moved here unchanged: posted by
 * TextToSpeechManager when its last active utterance is done.
 */
public final class AudioFocusRelease implements Runnable {
    public final Object target;

    public AudioFocusRelease(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        // Gives up audio focus once no utterance is left.
        TextToSpeechManager textToSpeechManager = (TextToSpeechManager) target;
        boolean noUtterances;
        synchronized (textToSpeechManager.activeUtterances) {
            noUtterances = textToSpeechManager.activeUtterances.isEmpty();
        }
        if (noUtterances) {
            try {
                AudioManager audioManager = textToSpeechManager.audioManager;
                if (audioManager != null) {
                    audioManager.abandonAudioFocusRequest(textToSpeechManager.audioFocusRequest);
                    return;
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        }
        return;
    }
}
