/*
 * Reformats the licence key field as the user types. Each edit goes through
 * Account.formatLicenseKeyInput, is written back only when it differs, and is then stored on the
 * activity before the paste control is updated. A shared flag marks the watcher's own rewrite, so
 * the nested callback that setText fires returns at once.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.garlavia.app.LicenseActivity;

import kotlin.jvm.internal.Ref;

/** Formats the typed key as LKW-XXXX-... and keeps LicenseActivity.licenseKey in step. */
public final class KeyWatcher implements TextWatcher {
    /**
     * Shared flag, true only while this watcher writes the formatted text itself.
     */
    public final Ref.BooleanRef updating;
    public final EditText editText;
    public final LicenseActivity activity;

    public KeyWatcher(Ref.BooleanRef updating, EditText editText, LicenseActivity activity) {
        this.updating = updating;
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.updating.element) {
            return;
        }
        String formatted = Account.INSTANCE.formatLicenseKeyInput(s.toString());
        // Comparing first means text that is already formatted is not written again, which would
        // fire this callback and move the cursor.
        if (!formatted.equals(s.toString())) {
            this.updating.element = true;
            this.editText.setText(formatted);
            // Puts the cursor at the end of the new text, since inserted separators shift the
            // positions.
            this.editText.setSelection(formatted.length());
            this.updating.element = false;
        }
        // Reached on both paths, so licenseKey always holds the formatted text, even when nothing
        // was rewritten.
        this.activity.licenseKey = formatted;
        this.activity.updatePasteVisibility();
    }
}
