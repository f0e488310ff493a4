/*
 * Opens a two-item dialog titled with the profile's name. The chosen index decides between opening
 * the vehicle dialog for that profile and removing it from the store, and after a removal the list
 * is redrawn.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.app.ProfilesActivity;

import java.util.List;

/** A long press on a profile offers to edit or delete it. */
public final class ProfileItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ProfilesActivity activity;

    public ProfileItemLongClickListener(ProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        VehicleProfile profile = (VehicleProfile) ((List) activity.vehicles).get(position);
        new AlertDialog.Builder(activity)
                .setTitle(profile.name)
                .setItems(new String[]{Strings.get("Bearbeiten"), Strings.get("Löschen")}, (dialog, which) -> {
                    // Index 0 is the first item, editing. Any other index deletes straight away
                    // with no confirmation step.
                    if (which == 0) {
                        activity.showVehicleDialog(profile);
                    } else {
                        activity.store.delete(profile.id);
                        activity.refreshList();
                    }
                })
                .show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
