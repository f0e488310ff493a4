/*
 * Click handler for the save button of a vehicle-profile dialog. It parses the five dimension
 * fields and trims the name. It stops with a toast on a blank name, an unparsable value or an
 * out-of-range size. Otherwise it builds a VehicleProfile, saves it in the activity's store,
 * selects it if it is new, refreshes the list and closes the dialog. An existing profile keeps its
 * id; a new one gets a random UUID.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.garlavia.app.ProfilesActivity;

import java.util.List;
import java.util.UUID;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/** Speichert ein neues oder geändertes Fahrzeugprofil aus dem Dialog. */
public final class SaveProfileClickListener implements View.OnClickListener {
    /**
     * Enum names in spinner order; the selected position indexes into this list.
     */
    public final List<String> typeEnumNames;
    public final ProfilesActivity activity;
    /**
     * Profile being edited, or null when the dialog creates a new one.
     */
    public final VehicleProfile profile;
    public final Dialog dialog;
    public final Spinner typeSpinner;
    public final CheckBox checkBox,  checkBox1, checkBox2;
    public final EditText nameField;
    public final EditText lengthField;
    public final EditText widthField;
    public final EditText heightField;
    public final EditText weightField;
    public final EditText axleLoadField;

    public SaveProfileClickListener(Dialog dialog,VehicleProfile profile,
                             CheckBox checkBox,CheckBox checkBox1,CheckBox checkBox2,
                             EditText lengthField,EditText widthField,EditText heightField,EditText weightField,EditText axleLoadField,
                             EditText nameField,Spinner typeSpinner,
                             ProfilesActivity activity, List<String> typeEnumNames
    ) {
        this.activity=activity;
        this.lengthField = lengthField;
        this.widthField = widthField;
        this.heightField = heightField;
        this.weightField = weightField;
        this.axleLoadField = axleLoadField;
        this.nameField=nameField;
        this.profile=profile;
        this.checkBox=checkBox;
        this.checkBox1=checkBox1;
        this.checkBox2=checkBox2;
        this.typeEnumNames = typeEnumNames;
        this.typeSpinner=typeSpinner;
        this.dialog=dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int i = ProfilesActivity.STABLE;
        // A null result from parsePositiveDouble counts as an invalid entry in the check below.
        Double lengthValue=ProfilesActivity.parsePositiveDouble( this.lengthField );
        Double widthValue=ProfilesActivity.parsePositiveDouble( this.widthField );
        Double heightValue=ProfilesActivity.parsePositiveDouble( this.heightField );
        Double weightValue=ProfilesActivity.parsePositiveDouble( this.weightField );
        Double axleLoadValue=ProfilesActivity.parsePositiveDouble( this.axleLoadField );
        String value=StringsKt.trim((CharSequence) this.nameField.getText().toString()).toString();
        // The name is checked before the numbers, so a blank name reports only the name; the
        // dialog stays open in both error cases.
        if (value.length()==0) {
            Toast.makeText(activity, Strings.get("Bitte einen Namen eingeben"), 0).show();
            return;
        }
        if (lengthValue==null || widthValue==null || heightValue==null || weightValue==null || axleLoadValue==null) {
            Toast.makeText(activity, Strings.get("Bitte alle Maße als Zahl eingeben"), 0).show();
        } else if (heightValue.doubleValue()>5.0d || widthValue.doubleValue()>3.5d || lengthValue.doubleValue()>30.0d || weightValue.doubleValue()>60.0d) {
            Toast.makeText(this.activity, Strings.get( "Werte unplausibel – bitte prüfen (Höhe ≤ 5 m, Breite ≤ 3,5 m)" ), 0).show();
        } else {
            Object knownTypes=VehicleProfile.KNOWN_TYPES;
            VehicleProfile profile=this.profile;
            // Editing keeps the existing id, so save can match the stored profile; a new profile,
            // or one with a null id, gets a fresh random UUID.
            String id=profile==null || (id=profile.id)==null ? UUID.randomUUID().toString() : id;
            VehicleProfile vehicleProfile=new VehicleProfile(
                    id, value,lengthValue,widthValue,heightValue,weightValue,axleLoadValue,
                    this.checkBox.isChecked(), this.checkBox1.isChecked(), this.checkBox2.isChecked(),
                    this.typeEnumNames.get( RangesKt.coerceIn( this.typeSpinner.getSelectedItemPosition(), 0, this.typeEnumNames.size()-1 ) )
            );
            ProfileStore profileStore=this.activity.store;
            profileStore.save( vehicleProfile );
            // Only a newly created profile becomes the selected one, and only after save has
            // stored it; editing leaves the current selection alone.
            if (this.profile==null) {
                ProfileStore devStore=this.activity.store;
                devStore.select( id );
            }
            // The list is refreshed after the store changes, then the dialog is closed.
            this.activity.refreshList();
            this.dialog.dismiss();
        }
    }
}
