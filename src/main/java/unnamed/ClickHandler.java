/*
 * One View.OnClickListener serves many click sites: the constructor stores an owner object, an
 * integer kind and a payload, and onClick casts both objects to the types that kind expects and
 * calls into the owner. Kinds 0 to 8 each have their own branch, and every other value, negative
 * ones included, lands in the default branch, which opens the route planner's edit dialog for an
 * Order. A kind that does not match the runtime types of owner or payload fails with
 * ClassCastException only when the click happens, not at construction.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import de.garlavia.app.DashcamActivity;
import de.garlavia.app.FeedbackActivity;
import de.garlavia.app.LicenseActivity;
import de.garlavia.app.MainActivity;
import de.garlavia.app.MenuActivity;
import de.garlavia.app.PodActivity;
import de.garlavia.app.ProfilesActivity;
import de.garlavia.app.SettingsActivity;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ClickHandler
        implements View.OnClickListener {
    /**
     * Chooses the branch in onClick and stays fixed for the life of the listener.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Argument order differs from field order: owner first, then kind, then payload, e.g. new
     * ClickHandler(activity, 3, event).
     */
    public ClickHandler(Object object, int n, Object v) {
        this.kind = n;
        this.target = object;
        this.payload = v;
    }

    @Override
    public final void onClick(View view) {
        int n = this.kind;
        Object object = this.payload;
        Object object2 = this.target;
        switch (n) {
            default: {
                ((Routeplanner) object2).showEditDialog((Order) object);
                return;
            }
            case 8: {
                SettingsActivity settingsActivity = (SettingsActivity) object2;
                SettingsCategory category = (SettingsCategory) object;
                int n2 = SettingsActivity.NO_REQUEST;
                // Switches the settings screen to the key carried by the payload category.
                settingsActivity.selectCategory(category.key);
                return;
            }
            case 7: {
                PodActivity podActivity = (PodActivity) object2;
                ImageView imageView = (ImageView) object;
                // Only asks for confirmation: the positive button hands the activity and the same
                // ImageView to a DialogClickListener of kind 6, and the negative button has no
                // listener, so it just closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(podActivity);
                String[] stringArray = new String[]{Strings.translate("Foto entfernen?")};
                alertDialogBuilder.setMessage(stringArray[0]);
                alertDialogBuilder.setPositiveButton(Strings.translate("Entfernen"), new DialogClickListener(podActivity, 6, imageView));
                alertDialogBuilder.setNegativeButton(Strings.translate("Abbrechen"), null).show();
                return;
            }
            case 6: {
                MenuActivity menuActivity = (MenuActivity) object2;
                TileData tileData = (TileData) object;
                int n3 = MenuActivity.NO_VALUE;
                String string2 = tileData.action;
                menuActivity.getClass();
                // A string switch throws NullPointerException on a null action. Named actions open
                // a screen and leave the menu open; any other string becomes the result RESULT_OK
                // (-1) with extra "menu_action", and the menu finishes.
                switch (string2) {
                    default: {
                        menuActivity.setResult(-1, new Intent().putExtra("menu_action", string2));
                        menuActivity.finish();
                        return;
                    }
                    case "vehicle": {
                        menuActivity.startActivity(new Intent(menuActivity, ProfilesActivity.class));
                        return;
                    }
                    case "settings": {
                        menuActivity.startActivity(new Intent(menuActivity, SettingsActivity.class));
                        return;
                    }
                    case "license": {
                        menuActivity.startActivity(new Intent(menuActivity, LicenseActivity.class));
                        return;
                    }
                    case "feedback": {
                        menuActivity.startActivity(new Intent(menuActivity, FeedbackActivity.class));
                        return;
                    }
                    // This case has no body, so it falls out of the inner switch to the
                    // DashcamActivity start below.
                    case "dashcam": 
                }
                menuActivity.startActivity(new Intent(menuActivity, DashcamActivity.class));
                return;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) object2;
                ArrayList arrayList = (ArrayList) object;
                int n4 = MainActivity.startMode;
                // An empty list opens no dialog at all.
                if (arrayList.isEmpty()) {
                    return;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                String[] stringArray = new String[]{Strings.translate("LKW-Beschr\u00e4nkungen auf der Route")};
                alertDialogBuilder.setTitle(stringArray[0]);
                // Capacity equals the list size, because collectionSizeOrDefault uses 10 only for
                // non-collections.
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                int n5 = arrayList.size();
                int n6 = 0;
                while (n6 < n5) {
                    RouteEvent routeEvent = (RouteEvent) arrayList.get(n6);
                    ++n6;
                    RoadRestriction n7 = routeEvent.restriction;
                    Object[] objectArray = new Object[]{MenuActivity.formatNumber(routeEvent.distanceMeters / 1000)};
                    // One line per event in list order, so item i in the dialog matches
                    // arrayList.get(i).
                    arrayList2.add(mainActivity.restrictionDescription(n7) + "" + Strings.translate("", objectArray));
                }
                // Item taps go to a DialogClickListener of kind 3 that receives the original event
                // list, not the display strings.
                alertDialogBuilder.setItems((CharSequence[]) arrayList2.toArray(new String[0]), new DialogClickListener(mainActivity, 3, arrayList));
                alertDialogBuilder.setNegativeButton(Strings.translate("Schlie\u00dfen"), null).show();
                return;
            }
            case 4: {
                MainActivity mainActivity = (MainActivity) object2;
                PriceRequest requestParams = (PriceRequest) object;
                int n8 = MainActivity.startMode;
                FuelStations fuelStations = FuelStations.INSTANCE;
                int n9 = fuelStations.tankerkoenigWaitSeconds(mainActivity);
                // The wait applies only when inDe is true and the stored key is non-blank: e.g. n9
                // = 42 shows a toast with 42 and returns. A blank or missing key, or n9 of 0 or
                // less, lets the search go ahead.
                if (requestParams.inDe) {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("settings", 0);
                    // A missing key yields the "" default, and the null check below also covers a
                    // null return.
                    String string2 = sharedPreferences.getString("tankerkoenigKey", "");
                    if (!StringsKt.isBlank(string2 != null ? string2 : "") && n9 > 0) {
                        mainActivity.showToast(Strings.translate("Preise erst in {0} s wieder abrufbar (h\u00f6chstens 1 Abfrage pro Minute)", n9));
                        return;
                    }
                }
                // Any open layer dialog is closed before the search starts with true.
                AlertDialog layerDialog = mainActivity.layerDialog;
                if (layerDialog != null) {
                    layerDialog.dismiss();
                }
                mainActivity.searchFuelStations(true);
                return;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity) object2;
                RouteEvent routeEvent = (RouteEvent) object;
                int n10 = MainActivity.startMode;
                mainActivity.showIncidentDialog(routeEvent.restriction, routeEvent);
                return;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) object2;
                TrafficEvent trafficEvent = (TrafficEvent) object;
                int n11 = MainActivity.startMode;
                mainActivity.showTrafficDialog(trafficEvent);
                return;
            }
            case 1: {
                LicenseActivity licenseActivity = (LicenseActivity) object2;
                Function0 action = (Function0) object;
                // While the license screen is busy, the click is dropped and the action is not
                // run.
                if (licenseActivity.busy) return;
                action.invoke();
                return;
            }
            // Case 0 has no body and leaves the switch; every other branch returns, so only kind 0
            // reaches the feedback code below.
            case 0: 
        }
        FeedbackActivity feedbackActivity = (FeedbackActivity) object2;
        // Set before updateCategoryStyles is called.
        feedbackActivity.selectedCategory = (String) object;
        feedbackActivity.updateCategoryStyles();
    }
}
