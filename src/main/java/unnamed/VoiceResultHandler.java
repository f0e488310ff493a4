/*
 * Handles a yes/no answer, passed to convert as a Boolean, in one of two voice flows chosen by
 * kind. Kind 1 treats activity as a Dialog and payload as the MainActivity: yes dismisses the
 * dialog and loads the pending target, and no speaks a prompt. Any other kind treats payload as an
 * Order and activity as the MainActivity: yes announces route calculation and then opens or
 * activates the order, and no speaks a short acknowledgement. Each branch returns Unit.
 */
package unnamed;

import android.app.Dialog;

import de.garlavia.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class VoiceResultHandler implements Converter {
    public final int kind;
    /**
     * Despite its name, this holds a Dialog for kind 1 and the MainActivity for every other kind.
     */
    public final Object activity;
    public final Object payload;

    public VoiceResultHandler(Object obj, int i, Object obj2) {
        this.kind = i;
        this.activity = obj;
        this.payload = obj2;
    }

    @Override // unnamed.Converter
    public final Object convert(Object obj) {
        MainActivity mainActivity;
        switch (this.kind) {
            case 1:
                Dialog dialog = (Dialog) this.activity;
                mainActivity = (MainActivity) this.payload;
                if (((Boolean) obj).booleanValue()) {
                    int i = MainActivity.startMode;
                    dialog.dismiss();
                    mainActivity.loadPendingTarget();
                } else {
                    TextToSpeechManager voiceOutput = mainActivity.getVoice();
                    if (voiceOutput != null) {
                        voiceOutput.speak(Strings.localize("Okay. Tipp auf Geladen, wenn es losgeht."), null);
                    } else {
                        // An unset voice property raises the Kotlin uninitialized-property
                        // exception, so the throw after it is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("voice");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            default:
                Order order = (Order) this.payload;
                mainActivity = (MainActivity) this.activity;
                if (((Boolean) obj).booleanValue()) {
                    TextToSpeechManager voiceOutput2 = mainActivity.getVoice();
                    if (voiceOutput2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("voice");
                        throw null;
                    }
                    voiceOutput2.speak(Strings.localize("Okay, Route wird berechnet."), null);
                    String str = order.status;
                    String str2 = order.id;
                    // When the status matches the compared literal, the order is only opened.
                    // Otherwise it is marked active through the dispatch client, any running
                    // navigation is stopped, and its id is recorded as voice-started before
                    // handleOrder runs.
                    if (Intrinsics.areEqual(str, "")) {
                        mainActivity.openOrder(order);
                    } else {
                        ApiClient dispatchService = mainActivity.getDispatch();
                        if (dispatchService == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dispatch");
                            throw null;
                        }
                        dispatchService.setActive(str2);
                        if (mainActivity.navigating) {
                            mainActivity.stopNavigation();
                        }
                        mainActivity.voiceStartedOrderId = str2;
                        mainActivity.handleOrder(order);
                    }
                } else {
                    TextToSpeechManager voiceOutput3 = mainActivity.getVoice();
                    if (voiceOutput3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("voice");
                        throw null;
                    }
                    voiceOutput3.speak(Strings.localize("Okay."), null);
                }
                return Unit.INSTANCE;
        }
    }
}
