package unnamed;

import android.content.DialogInterface;

import de.garlavia.app.SettingsActivity;

/** A settings dialog's confirm button (kind 0): the list shows the values the dialog changed. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;

    public DialogButtonListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.refreshList();
    }
}
