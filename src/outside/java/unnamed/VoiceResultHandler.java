/*
 * Adapts an activity and a payload to Converter: for kind 0 it passes the payload to
 * removeCallbacks on the activity's L field. Any other kind does nothing, and every call returns
 * Unit.a.
 */
package unnamed;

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
        switch (this.kind) {
            case 0:
                ec0 context = (ec0) this.activity;
                k20 task = (k20) this.payload;
                context.L.removeCallbacks(task);
                break;
        }
        return Unit.a;
    }
}
