/*
 * Pre-fills the vehicle dialog from built-in templates. When the type spinner changes and no
 * existing vehicle is being edited, the selected type string is matched against
 * ProfileDefaults.all(). Each match writes its dimensions, weight, axle load and hazmat flag into
 * the form, formatted by ProfilesActivity.formatDecimal.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import de.garlavia.app.ProfilesActivity;

import java.util.List;

/**
 * For a new vehicle, choosing a type fills the fields with that type's built-in template (the name
 * only while it is empty); an edited vehicle keeps its figures.
 */
public final class VehicleTypeSelectListener implements AdapterView.OnItemSelectedListener {
    public final VehicleProfile vehicle;
    public final List<String> types;
    public final EditText length;
    public final ProfilesActivity activity;
    public final EditText width;
    public final EditText height;
    public final EditText weight;
    public final EditText axleLoad;
    public final CheckBox hazmat;
    public final EditText name;

    public VehicleTypeSelectListener(VehicleProfile vehicle, List<String> types, EditText length, ProfilesActivity activity,
                                     EditText width, EditText height, EditText weight, EditText axleLoad, CheckBox hazmat, EditText name) {
        this.vehicle = vehicle;
        this.types = types;
        this.length = length;
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.weight = weight;
        this.axleLoad = axleLoad;
        this.hazmat = hazmat;
        this.name = name;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // A non-null vehicle means an existing profile is edited, so a type change leaves every
        // field as the user has it.
        if (vehicle != null) {
            return;
        }
        for (VehicleProfile template : ProfileDefaults.all()) {
            // position indexes types, so types must list the spinner's entries in the same order;
            // the loop does not stop at a match, so if several templates share a type the last
            // one's values stay.
            if (template.type.equals(types.get(position))) {
                length.setText(ProfilesActivity.formatDecimal(template.length));
                width.setText(ProfilesActivity.formatDecimal(template.width));
                height.setText(ProfilesActivity.formatDecimal(template.height));
                weight.setText(ProfilesActivity.formatDecimal(template.weight));
                axleLoad.setText(ProfilesActivity.formatDecimal(template.axleLoad));
                hazmat.setChecked(template.hazmat);
                // The template name goes in only while the field is empty, so a name the user
                // already typed survives later type changes.
                if (name.getText().length() == 0) {
                    name.setText(template.name);
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
