package unnamed;

import de.garlavia.app.MainActivity;

public final class VoiceResultHandler implements Converter {
    public final int kind;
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
            case 0:
                ec0 context = (ec0) this.activity;
                k20 task = (k20) this.payload;
                context.L.removeCallbacks(task);
                break;
            case 1:
                Dialog dialog = (Dialog) this.activity;
                mainActivity = (MainActivity) this.payload;
                if (((Boolean) obj).booleanValue()) {
                    int i = MainActivity.startMode;
                    dialog.dismiss();
                    mainActivity.loadPendingTarget();
                } else {
                    VoiceOutput voiceOutput = mainActivity.voice;
                    if (voiceOutput != null) {
                        voiceOutput.speak(Strings.localize("Okay. Tipp auf Geladen, wenn es losgeht."), null);
                    } else {
                        Intrinsics.h("voice");
                        throw null;
                    }
                }
                return Unit.a;
            default:
                Order order = (Order) this.payload;
                mainActivity = (MainActivity) this.activity;
                if (((Boolean) obj).booleanValue()) {
                    VoiceOutput voiceOutput2 = mainActivity.voice;
                    if (voiceOutput2 == null) {
                        Intrinsics.h("voice");
                        throw null;
                    }
                    voiceOutput2.speak(Strings.localize("Okay, Route wird berechnet."), null);
                    String str = order.status;
                    String str2 = order.id;
                    if (Intrinsics.a(str, "")) {
                        mainActivity.openOrder(order);
                    } else {
                        DispatchService dispatchService = mainActivity.dispatch;
                        if (dispatchService == null) {
                            Intrinsics.h("dispatch");
                            throw null;
                        }
                        dispatchService.setActive(str2);
                        if (mainActivity.navigating) {
                            mainActivity.stopNavigation();
                        }
                        mainActivity.lastAnnouncedText = str2;
                        mainActivity.handleOrder(order);
                    }
                } else {
                    VoiceOutput voiceOutput3 = mainActivity.voice;
                    if (voiceOutput3 == null) {
                        Intrinsics.h("voice");
                        throw null;
                    }
                    voiceOutput3.speak(Strings.localize("Okay."), null);
                }
                return Unit.a;
        }
        return Unit.a;
    }
}
