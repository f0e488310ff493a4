/*
 * Receives SpeechRecognizer callbacks for one recognizer and passes them to its VoiceControl owner
 * and that owner's MainActivity host. onError, onPartialResults and onResults first compare
 * owner.activeRecognizer with the recognizer given at construction and return if they differ, so
 * callbacks from a replaced recognizer change nothing. Shared state lives on the owner:
 * speechDetected is set on heard speech or a non-blank partial, listening is cleared on results
 * and errors, and finishSession ends the session before any message or retry. onReadyForSpeech
 * starts a pulsing microphone animation, partials update the voice text, and final results go to
 * handleVoiceInput.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import de.garlavia.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VoiceRecognitionListener implements RecognitionListener {
    public final VoiceControl owner;
    public final SpeechRecognizer recognizer;

    public VoiceRecognitionListener(VoiceControl owner, SpeechRecognizer speechRecognizer) {
        this.owner = owner;
        this.recognizer = speechRecognizer;
    }

    @Override
    public final void onBeginningOfSpeech() {
        // Once this is set, onError no longer tries silent recovery for disconnect, client, busy
        // or server errors.
        owner.speechDetected = true;
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }

    @Override
    public final void onBufferReceived(byte[] samples) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int error) {
        MainActivity activity;
        String message;
        VoiceControl control = this.owner;

        if (control.activeRecognizer != this.recognizer) {
            return;
        }
        control.listening = false;
        // The session is ended before choosing between retry, silent recovery and a message, so
        // every path below starts from a finished session.
        control.finishSession();

        // With offline recognition preferred, an unsupported or unavailable language sets the
        // static offlineUnavailable flag for every VoiceControl and restarts with
        // startListening(false); otherwise recoverSilently is only called for the four transient
        // codes when no speech was heard, because the && chain stops early.
        if (owner.preferOffline
                && (error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED
                || error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE)
        ) {
            VoiceControl.offlineUnavailable = true;
            // listening is set back to true, reversing the clear above, since a new listen starts
            // right away.
            owner.listening = true;
            owner.startListening(false);

        } else if ((error == SpeechRecognizer.ERROR_SERVER_DISCONNECTED
                || error == SpeechRecognizer.ERROR_CLIENT
                || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY
                || error == SpeechRecognizer.ERROR_SERVER)
                && !owner.speechDetected
                && owner.recoverSilently()
        ) {
            // Handled without showing a message.
        } else {
            // Reached when no retry applies, when a transient error came after speech was heard,
            // or when recoverSilently returned false; the error code then picks a translated
            // message.
            activity = owner.host;
            switch (error) {
                // Network timeout, network and server errors share one connection message; a
                // server error only lands here when silent recovery was skipped or declined.
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                case SpeechRecognizer.ERROR_NETWORK:
                case SpeechRecognizer.ERROR_SERVER:
                    message = Strings.translate("Spracherkennung braucht gerade Internet – keine Verbindung");
                    break;

                case SpeechRecognizer.ERROR_AUDIO:
                    message = Strings.translate("Mikrofon nicht verfügbar");
                    break;

                case SpeechRecognizer.ERROR_CLIENT:
                case SpeechRecognizer.ERROR_SERVER_DISCONNECTED:
                    message = Strings.translate("Die Spracherkennung des Handys hat sich getrennt – bitte noch einmal tippen");
                    break;

                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                case SpeechRecognizer.ERROR_NO_MATCH:
                    message = Strings.translate("Nichts verstanden – bitte noch einmal");
                    break;

                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    message = Strings.translate("Spracherkennung ist gerade beschäftigt – bitte gleich noch einmal");
                    break;

                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    message = Strings.translate("Mikrofon-Freigabe fehlt");
                    break;

                // Language errors only reach this case when offline is not preferred, since
                // otherwise the first branch retries.
                case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
                case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                    message = Strings.translate("Diese Sprache wird von der Spracherkennung nicht unterstützt");
                    break;

                // Any other code is passed to Strings.translate as the argument for the {0}
                // placeholder in a generic failure text.
                default:
                    message = Strings.translate("Spracherkennung fehlgeschlagen ({0})", error);
            }

            activity.showMessage(message, false);
        }
    }

    @Override
    public final void onPartialResults(Bundle partialString) {
        String topCandidate;
        ArrayList<String> candidates;
        // Takes the first candidate of the recognition list; a null bundle, a missing list or an
        // empty list all leave topCandidate null.
        if (partialString != null
                && (candidates = partialString.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)) != null) {
            topCandidate = (String) CollectionsKt.firstOrNull(candidates);
        } else {
            topCandidate = null;
        }
        // Null or whitespace-only partials return before the recognizer check, so they never set
        // speechDetected.
        if (topCandidate == null ||
                StringsKt.isBlank(
                        topCandidate)) {
            return;
        }
        VoiceControl control = this.owner;
        if (control.activeRecognizer != this.recognizer) {
            return;
        }
        // A non-blank partial counts as heard speech, which later blocks silent recovery in
        // onError.
        control.speechDetected = true;
        // getClass() throws a NullPointerException here if host is null, before any UI access.
        control.host.getClass();
        Intrinsics.checkNotNullParameter(topCandidate, "text");
        TextView textView = control.host.getVoiceText();
        // voiceText must already be initialised on the activity; otherwise an
        // UninitializedPropertyAccessException is thrown.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("voiceText");
            throw null;
        }
        {
            textView.setText(topCandidate);
            return;
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        // This callback has no active-recognizer check, so any recognizer becoming ready resets
        // the voice UI.
        MainActivity activity = owner.host;
        int i2 = MainActivity.startMode;
        activity.resetVoiceUi();
        {
            TextView textView = activity.getVoiceMic();
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("voiceMic");
                throw null;
            }
            {
                // Scales the mic view from 1.0 to 1.35 on both axes over 550 ms, reversing and
                // repeating without end, so it pulses until the animator kept in pulseAnimator is
                // stopped.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                        textView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.35f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.35f));
                animator.setDuration(550);
                animator.setRepeatCount(
                        ValueAnimator.INFINITE);
                animator.setRepeatMode(
                        ValueAnimator.REVERSE);
                animator.start();
                activity.pulseAnimator = animator;
            }
        }
    }

    @Override
    public final void onResults(Bundle results) {
        VoiceControl control = this.owner;
        MainActivity activity = control.host;
        if (control.activeRecognizer != this.recognizer) {
            return;
        }
        control.listening = false;
        {
            // A null bundle or missing list is treated as an empty list, which ends in the
            // nothing-understood message.
            List<String> candidates = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
            Iterable collection = candidates != null ? candidates : CollectionsKt.emptyList();
            ArrayList filtered = new ArrayList();
            for (Object element : collection) {
                String str = (String) element;
                // A null entry makes checkNotNull throw; blank entries are dropped, so ["", "open
                // door"] leaves only "open door".
                Intrinsics.checkNotNull(str);
                if (!StringsKt.isBlank(str)) {
                    filtered.add(element);
                }
            }
            // The session ends after filtering and before either outcome, the same order as in
            // onError.
            control.finishSession();
            if (filtered.isEmpty()) {
                activity.showMessage(Strings.translate("Nichts verstanden – bitte noch einmal"), false);
            } else {
                int i2 = MainActivity.startMode;
                // resetVoiceUi runs before handleVoiceInput, which receives every remaining
                // candidate in recognizer order, not only the first.
                activity.resetVoiceUi();
                activity.handleVoiceInput(filtered);
            }
        }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }
}
