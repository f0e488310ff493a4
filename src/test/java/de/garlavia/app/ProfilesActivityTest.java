/*
 * Tests the vehicle profile screen: adding a vehicle through its dialog, making a profile active
 * by tapping its row, editing or deleting it through the long-press menu, and refusing bad input.
 * The list starts with one profile. Results are read both from the list and from a new
 * ProfileStore on the same context, so they must have been saved, not only shown. Dialogs are
 * shown through the main looper, so the tests idle it before fetching the latest dialog.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ProfileStore;
import unnamed.VehicleProfile;

@RunWith(RobolectricTestRunner.class)
public class ProfilesActivityTest {

    /**
     * Taps the add button, idles so the dialog is shown, then returns the most recently shown
     * dialog.
     */
    private static AlertDialog openNewVehicleDialog(ProfilesActivity activity) {
        activity.findViewById(R.id.add_vehicle_button).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Looks the field up in the dialog's own view tree, because the inputs are not part of the
     * activity layout.
     */
    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void addedVehicleIsSavedWithItsFiguresAndCanBeMadeActive() {
        ProfilesActivity activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        // A fresh install starts with a single profile.
        assertEquals(1, activity.list.getCount());
        AlertDialog dialog = openNewVehicleDialog(activity);
        type(dialog, R.id.vehicle_name, "Kipper");
        // The comma decimal "3,6" is stored as 3.6.
        type(dialog, R.id.vehicle_height, "3,6");
        type(dialog, R.id.vehicle_weight, "26");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.list.getCount());
        VehicleProfile added = new ProfileStore(activity).all().get(1);
        assertEquals("Kipper", added.name);
        assertEquals(3.6, added.height, 0.0);
        assertEquals(26.0, added.weight, 0.0);

        // Tapping row 0 and then row 1 selects each in turn. The chosen id is saved in the store,
        // and the tapped row is also checked in the list.
        activity.list.performItemClick(null, 0, 0);
        assertEquals(new ProfileStore(activity).all().get(0).id, new ProfileStore(activity).selected().id);
        activity.list.performItemClick(null, 1, 1);
        assertEquals(added.id, new ProfileStore(activity).selected().id);
        assertTrue(activity.list.isItemChecked(1));
    }

    @Test
    public void longPressEditsOrDeletesAProfile() {
        ProfilesActivity activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        ProfileStore store = new ProfileStore(activity);
        // The profile is saved directly into the store, so refreshList must be called before it
        // appears as row 1.
        store.save(new VehicleProfile("bus1", "Linienbus", 12.0, 2.55, 3.3, 18.0, 11.5, false, false, false, "bus"));
        activity.refreshList();

        // A long press on row 1 opens a menu; item 0 opens the edit dialog filled with that
        // profile, and item 1 deletes it.
        activity.list.getOnItemLongClickListener().onItemLongClick(activity.list, null, 1, 1);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Linienbus", ((EditText) edit.findViewById(R.id.vehicle_name)).getText().toString());
        type(edit, R.id.vehicle_weight, "19,5");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Editing replaces the weight with the parsed 19.5 and keeps the profile's id, so it
        // updates the profile rather than adding a new one.
        assertEquals(19.5, store.all().get(1).weight, 0.0);
        assertEquals("bus1", store.all().get(1).id);

        activity.list.getOnItemLongClickListener().onItemLongClick(activity.list, null, 1, 1);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // After the delete, only the starting profile is left, both in the store and in the list.
        assertEquals(1, store.all().size());
        assertEquals(1, activity.list.getCount());
    }

    @Test
    public void emptyNameOrImplausibleFiguresAreRefused() {
        ProfilesActivity activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        AlertDialog dialog = openNewVehicleDialog(activity);
        // A name of spaces counts as empty.
        type(dialog, R.id.vehicle_name, "  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Bitte einen Namen eingeben", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.vehicle_name, "Hoch");
        // A height of 5,5 m is a number but is refused as implausible.
        type(dialog, R.id.vehicle_height, "5,5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Werte unplausibel"));
        // An entry that is not a number gets its own message, distinct from the implausibility
        // one.
        type(dialog, R.id.vehicle_height, "x");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Bitte alle Maße als Zahl eingeben", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after each refusal, and nothing was saved.
        assertTrue(dialog.isShowing());
        assertEquals(1, new ProfileStore(activity).all().size());
    }
}
