/*
 * Handles picks from the address autocomplete lists of an AddressFormHelper, with mode selecting
 * the behaviour. Mode 0 copies the picked hit into the street field, fills zip and city only where
 * the rules below allow, then moves focus to nextField. Any other mode just returns focus to the
 * street field while it is still blank.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.List;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final AddressFormHelper owner;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (mode != 0) {
            AddressFormHelper helper = owner;
            AutoCompleteTextView streetField = helper.streetField;
            Editable text = streetField.getText();
            Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
            if (StringUtils.isBlank(text)) {
                owner.streetField.requestFocus();
            }
        } else {
            AddressFormHelper helper = owner;
            List items = helper.items;
            AutoCompleteTextView cityField = helper.cityField;
            AutoCompleteTextView streetField = helper.streetField;
            EditText zipField = helper.zipField;
            // A null hit, for a position that getOrNull does not resolve, leaves the form
            // untouched.
            AddressHit hit = (AddressHit)CollectionUtils3.getOrNull(items, position);
            if (hit != null) {
                String zip = hit.zip;
                String city = hit.city;
                // The flag stays true for all the programmatic edits below and is cleared before
                // focus moves on.
                helper.suppressWatcher = true;
                // Passing false stops the AutoCompleteTextView from filtering and reopening its
                // dropdown. The caret then goes to the end of the new text.
                streetField.setText(hit.street, false);
                streetField.setSelection(streetField.getText().length());
                Editable ez = zipField.getText();
                Intrinsics.checkNotNullExpressionValue(ez, "getText(...)");
                // A zip already present in the field is never overwritten, and a blank zip from
                // the hit is never written.
                if (StringUtils.isBlank(ez) && !StringUtils.isBlank(zip)) {
                    zipField.setText(zip);
                }
                if (!StringUtils.isBlank(city)) {
                    Editable cv = cityField.getText();
                    Intrinsics.checkNotNullExpressionValue(cv, "getText(...)");
                    // City is replaced if it is empty, or if the trimmed zip field equals the
                    // hit's zip. For example, a blank zip field filled with "10115" just above now
                    // matches, so an existing city is overwritten.
                    if (StringUtils.isBlank(cv) || Intrinsics.areEqual(StringUtils.trim(zipField.getText().toString()).toString(), zip)) {
                        cityField.setText(city, false);
                    }
                }
                helper.suppressWatcher = false;
                helper.nextField.requestFocus();
            }
        }
    }

    public SuggestionClickListener(AddressFormHelper helper, int i) {
        this.mode = i;
        this.owner = helper;
    }
}
