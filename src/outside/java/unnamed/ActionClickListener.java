/*
 * Handles three Routeplanner buttons chosen by the action code. Code 0 opens a 24-hour time picker
 * preset to the current time. Code 1 toggles starting from the current location and saves it. Any
 * other code closes the planner dialog and hands the first stop to the callback.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Routeplanner owner;

    public ActionClickListener(Routeplanner routeplanner, int i) {
        this.action = i;
        this.owner = routeplanner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        Routeplanner planner = this.owner;
        switch (i) {
            case 0:
                Calendar calendar = Calendar.getInstance();
                // Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE; the final true makes the
                // picker use 24-hour format.
                new TimePickerDialog(planner.context, new PlannerTimeListener(planner), calendar.get(11), calendar.get(12), true).show();
                break;
            case 1:
                planner.fromHere = !planner.fromHere;
                // Turning the option on without a GPS location reverts it to false with a toast;
                // the preference is saved and the view refreshed in both cases.
                if (planner.fromHere && planner.currentLocation == null) {
                    planner.fromHere = false;
                    Toast.makeText(planner.context, Strings.translate("Kein GPS-Standort – Start an Stopp 1"), 0).show();
                }
                planner.prefs.edit().putBoolean("from_here", planner.fromHere).apply();
                planner.refresh();
                break;
            default:
                Order firstStop = (Order) yn.t(planner.stops);
                // When no first stop is found, the click does nothing and the dialog stays open.
                if (firstStop != null) {
                    w3 dialog = planner.dialog;
                    if (dialog == null) {
                        vg0.h("dialog");
                        throw null;
                    }
                    dialog.dismiss();
                    planner.callback.onOrderChosen(firstStop);
                    break;
                }
                break;
        }
    }
}
