package unnamed;

import android.content.DialogInterface;

import de.garlavia.app.MainActivity;

import java.util.List;

/**
 * The fuel type chooser's choice: the fuel type at the chosen index of the list is saved as the
 * setting "fuelType"; fuel stations already shown are looked up again.
 */
public final class FuelChoiceListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final List<String> fuelTypes;

    public FuelChoiceListener(MainActivity activity, List fuelTypes) {
        this.activity = activity;
        this.fuelTypes = fuelTypes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.edit().putString("fuelType", fuelTypes.get(which)).apply();
        dialog.dismiss();
        if (!activity.fuelStations.isEmpty()) {
            activity.searchFuelStations(true);
        }
    }
}
