package unnamed;

import android.app.Activity;
import android.view.View;

/** The back and close buttons of the code-built screens: the tap closes the screen. */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ClickAction(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
