/*
 * Connects the vehicle profile dialog to its save logic: the constructor builds one
 * SaveProfileClickListener from the dialog's fields, activity and type list, and onShow attaches
 * that same listener to the positive button each time the dialog is shown.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.app.ProfilesActivity;

import java.util.List;

/** Once the vehicle dialog shows, its Save button checks and saves the profile and keeps the dialog open on an error. */
public final class VehicleDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final SaveProfileClickListener save;

    public VehicleDialogShowListener(AlertDialog dialog, VehicleProfile vehicle, CheckBox hazmat, CheckBox avoidTolls,
                                     CheckBox avoidFerries, EditText length, EditText width, EditText height, EditText weight,
                                     EditText axleLoad, EditText name, Spinner typeSpinner, ProfilesActivity activity, List<String> types) {
        this.dialog = dialog;
        this.save = new SaveProfileClickListener(dialog, vehicle, hazmat, avoidTolls, avoidFerries, length, width, height,
                weight, axleLoad, name, typeSpinner, activity, types);
    }

    @Override
    public final void onShow(DialogInterface d) {
        // Done on show because the button exists only then; replacing its click listener bypasses
        // AlertDialog's own dismiss, so the dialog stays open unless the save listener closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(save);
    }
}
