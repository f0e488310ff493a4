package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** A click that runs the callback it was given (FeedbackActivity buttons, MenuActivity links). */
public final class CallbackClickListener implements View.OnClickListener {
    public final Function0 callback;
    public final int kind;

    public CallbackClickListener(Function0 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        callback.invoke();
    }
}
