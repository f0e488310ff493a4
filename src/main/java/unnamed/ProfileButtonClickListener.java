/*
 * Acts on the kind given at construction. Kind 0 opens the vehicle dialog without a profile, and
 * every other kind ends the activity.
 */
package unnamed;

import android.view.View;

import de.garlavia.app.ProfilesActivity;

/** The profiles screen's buttons: 0 adds a vehicle, 1 closes the screen. */
public final class ProfileButtonClickListener implements View.OnClickListener {
    public final ProfilesActivity activity;
    public final int kind;

    public ProfileButtonClickListener(ProfilesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            // Passing null asks for a new vehicle, whereas the long-press menu passes a profile to
            // edit.
            activity.showVehicleDialog(null);
        } else {
            activity.finish();
        }
    }
}
