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

public final class ClickHandler
        implements View.OnClickListener {
    public final int kind;
    public final Object payload;
    public final Object target;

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
                SettingsCategory mainActivity = (SettingsCategory) object;
                int n2 = SettingsActivity.NO_REQUEST;
                settingsActivity.selectCategory(mainActivity.key);
                return;
            }
            case 7: {
                PodActivity podActivity = (PodActivity) object2;
                ImageView imageView = (ImageView) object;
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(podActivity);
                String[] stringArray = new String[]{Strings.translate("Foto entfernen?")};
                r3 alertParams = (r3) alertDialogBuilder.params;
                alertParams.f = stringArray[0];
                alertDialogBuilder.setPositiveButton(Strings.translate("Entfernen"), new DialogClickListener(podActivity, 6, imageView));
                DialogUtils.showWithButton("Abbrechen", new Object[0], alertDialogBuilder, null);
                return;
            }
            case 6: {
                MenuActivity menuActivity = (MenuActivity) object2;
                TileData tileData = (TileData) object;
                int n3 = MenuActivity.flags;
                String string2 = tileData.action;
                menuActivity.getClass();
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
                    case "dashcam": 
                }
                menuActivity.startActivity(new Intent(menuActivity, DashcamActivity.class));
                return;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) object2;
                ArrayList arrayList = (ArrayList) object;
                int n4 = MainActivity.startMode;
                if (arrayList.isEmpty()) {
                    return;
                }
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mainActivity);
                String[] stringArray = new String[]{Strings.translate("LKW-Beschr\u00e4nkungen auf der Route")};
                r3 alertParams = (r3) alertDialogBuilder.params;
                alertParams.d = stringArray[0];
                ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOf(arrayList));
                int n5 = arrayList.size();
                int n6 = 0;
                while (n6 < n5) {
                    RouteEvent routeEvent = (RouteEvent) arrayList.get(n6);
                    ++n6;
                    int n7 = routeEvent.restriction;
                    Object[] objectArray = new Object[]{DensityConverter.format(routeEvent.distanceMeters / 1000)};
                    arrayList2.add(MainActivity.restrictionDescription(n7) + "" + Strings.translate("", objectArray));
                }
                alertDialogBuilder.setItems((CharSequence[]) arrayList2.toArray(new String[0]), new DialogClickListener(mainActivity, 3, arrayList));
                DialogUtils.showWithButton("Schlie\u00dfen", new Object[0], alertDialogBuilder, null);
                return;
            }
            case 4: {
                MainActivity mainActivity = (MainActivity) object2;
                PriceRequest requestParams = (PriceRequest) object;
                int n8 = MainActivity.startMode;
                FuelStations fuelStations = FuelStations.INSTANCE;
                int n9 = FuelStations.getCooldownSeconds(mainActivity);
                if (requestParams.force) {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("settings", 0);
                    String string2 = sharedPreferences.getString("tankerkoenigKey", "");
                    if (!StringUtils.isBlank(string2 != null ? string2 : "") && n9 > 0) {
                        mainActivity.showToast(Strings.translate("Preise erst in {0} s wieder abrufbar (h\u00f6chstens 1 Abfrage pro Minute)", n9));
                        return;
                    }
                }
                AppAlertDialog mainActivity2 = mainActivity.layerDialog;
                if (mainActivity2 != null) {
                    mainActivity2.dismiss();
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
                Callback locationManager = (Callback) object;
                if (licenseActivity.busy) return;
                locationManager.invoke();
                return;
            }
            case 0: 
        }
        FeedbackActivity feedbackActivity = (FeedbackActivity) object2;
        feedbackActivity.selectedCategory = (String) object;
        feedbackActivity.updateCategoryStyles();
    }
}
