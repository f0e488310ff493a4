/*
 * onDone and onError make the same two calls in the same order, completeCallback and then
 * onUtteranceDone. A failed utterance is therefore handled exactly like a finished one, while
 * onStart does nothing.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

/** The engine's progress reports to TextToSpeechManager: a done or failed utterance ends it. */
public final class ProgressListenerAdapter extends UtteranceProgressListener {
    public final TextToSpeechManager manager;

    public ProgressListenerAdapter(TextToSpeechManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onDone(String utteranceId) {
        manager.completeCallback(utteranceId);
        manager.onUtteranceDone(utteranceId);
    }

    @Override
    public final void onError(String utteranceId) {
        manager.completeCallback(utteranceId);
        manager.onUtteranceDone(utteranceId);
    }
}
