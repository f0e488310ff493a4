/*
 * Tapping a row stores that row's profile id as the active one through ProfileStore.select and
 * then redraws the list so the new choice shows.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.garlavia.app.ProfilesActivity;

import java.util.List;

/** A tap on a profile in the list makes it the active vehicle. */
public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    public final ProfilesActivity activity;
    public final int kind;

    public ProfileItemClickListener(ProfilesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row position indexes activity.vehicles directly, so that list must be in the same
        // order as the adapter's rows.
        VehicleProfile profile = (VehicleProfile) ((List) activity.vehicles).get(position);
        activity.store.select(profile.id);
        activity.refreshList();
    }
}
