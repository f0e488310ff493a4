/*
 * Dispatches clicks from many main-screen buttons through one listener class, where the integer
 * given at construction picks the action run against the shared MainActivity. Most actions
 * delegate straight to one activity method. Others flip a flag on the activity (compact panel,
 * satellite imagery, 3D view), save it in the activity's settings preferences, and then refresh
 * the panels, map toggles, map or navigation view. Some actions first check the activity's
 * navigating flag. The dashcam and voice actions first check a permission and show an explaining
 * dialog before asking for it.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import de.garlavia.app.DashcamService;
import de.garlavia.app.MainActivity;
import de.garlavia.app.OrdersActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.maps.MapLibreMap;

public final class MainMenuClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 28 have their own cases; every other value, negatives included, runs the default
     * branch, which toggles the 3D view.
     */
    public final int action;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MainActivity activity = this.activity;
        switch (i) {
            case 0: {
                int mode = MainActivity.startMode;
                // The fixed order of this list matters: the position found here preselects the
                // radio item, and FuelChoiceListener gets the same list to map the clicked
                // position back to a fuel type.
                List list = CollectionsKt.listOf(new String[]{"diesel", "e5", "e10"});
                int indexOf = list.indexOf(activity.getFuelType());
                // An unknown or null fuel type gives indexOf -1, so the first entry, "diesel", is
                // preselected instead of no item.
                if (indexOf < 0) {
                    indexOf = 0;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.createThemedContext());
                builder.setTitle("\u26fd ".concat(Strings.translate("Kraftstoff")));
                // Labels are built in the list's order, so label position 2 is the label for
                // "e10", keeping dialog positions and fuel types aligned.
                ArrayList labels = new ArrayList(list.size());
                for (String fuelType : (List<String>) list) {
                    FuelStations fuelStations = FuelStations.INSTANCE;
                    labels.add(fuelStations.fuelTypeLabel(fuelType));
                }
                builder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]), indexOf, new FuelChoiceListener(activity, list));
                builder.show();
                break;
            }
            case 1: {
                int mode = MainActivity.startMode;
                activity.showTrafficList();
                break;
            }
            case 2:
                // Starting OrdersActivity through the activity's destinationPicker launcher lets
                // the chosen result come back to MainActivity rather than to this listener.
                activity.destinationPicker.launch(new Intent(activity, (Class<?>) OrdersActivity.class));
                break;
            case 3: {
                int mode = MainActivity.startMode;
                activity.showCustomerSearch();
                break;
            }
            case 4: {
                int mode = MainActivity.startMode;
                activity.routeToAddress("home");
                break;
            }
            case 5: {
                int mode = MainActivity.startMode;
                activity.routeToAddress("work");
                break;
            }
            case 6: {
                int mode = MainActivity.startMode;
                activity.clearRoute();
                break;
            }
            case 7: {
                int mode = MainActivity.startMode;
                activity.startNavigation();
                break;
            }
            case 8: {
                int mode = MainActivity.startMode;
                activity.openMainMenu();
                break;
            }
            case 9: {
                int mode = MainActivity.startMode;
                activity.showReportDialog();
                break;
            }
            case 10: {
                int mode = MainActivity.startMode;
                activity.toggleVoiceAnnouncements();
                break;
            }
            case 11: {
                int mode = MainActivity.startMode;
                // Cases 11, 12, 16 and 17 open the main menu only while navigating; otherwise the
                // click does nothing.
                if (activity.navigating) {
                    activity.openMainMenu();
                    break;
                }
                break;
            }
            case 12: {
                int mode = MainActivity.startMode;
                if (activity.navigating) {
                    activity.openMainMenu();
                    break;
                }
                break;
            }
            case 13: {
                int mode = MainActivity.startMode;
                activity.confirmCancelRoute();
                break;
            }
            case 14: {
                int mode = MainActivity.startMode;
                activity.confirmCancelRoute();
                break;
            }
            case 15: {
                int mode = MainActivity.startMode;
                activity.openMainMenu();
                break;
            }
            case 16: {
                int mode = MainActivity.startMode;
                if (activity.navigating) {
                    activity.openMainMenu();
                    break;
                }
                break;
            }
            case 17: {
                int mode = MainActivity.startMode;
                if (activity.navigating) {
                    activity.openMainMenu();
                    break;
                }
                break;
            }
            case 18: {
                int mode = MainActivity.startMode;
                activity.searchFuelStations(false);
                break;
            }
            case 19: {
                int mode = MainActivity.startMode;
                activity.searchCustomers();
                break;
            }
            case 20: {
                int mode = MainActivity.startMode;
                activity.showDrivingTimes();
                break;
            }
            case 21: {
                int mode = MainActivity.startMode;
                Regex dashcamState = DashcamService.digitsPattern;
                if (DashcamService.dashcamRunning) {
                    // The speed limit listener is cleared before stopping. A failing stopService is
                    // ignored, so the screen state is reset either way.
                    DashcamService.speedLimitListener = null;
                    try {
                        activity.stopService(new Intent(activity, DashcamService.class));
                    } catch (Exception ignored) {
                    }
                    // The state is reset and the toast shown even if stopService failed, so the
                    // screen reflects a stopped dashcam either way.
                    activity.dashcamState = 0;
                    activity.showToast(Strings.translate("Dashcam gestoppt"));
                    View mapView = activity.mapView;
                    // mapView is a late-initialized property; reaching this before it is set
                    // throws instead of scheduling the refresh.
                    if (mapView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mapView");
                        throw null;
                    }
                    // MainActivityRunnable with action 0 runs on the map view 400 ms later rather
                    // than immediately after the stop request.
                    mapView.postDelayed(new MainActivityRunnable(activity, 0), 400L);
                } else if (!DashcamUtils.hasCameraPermission(activity)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(Strings.translate("Dashcam"));
                    builder.setMessage(Strings.translate("Die Dashcam nimmt die Fahrt in kurzen Abschnitten auf und überschreibt die ältesten automatisch. Dafür wird die Kamera-Freigabe benötigt. Die Aufnahmen bleiben nur auf diesem Gerät."));
                    // "Weiter" asks for the camera permission (MainActivityClickListener action 5);
                    // this listener never starts the dashcam itself without permission.
                    builder.setPositiveButton(Strings.translate("Weiter"), new MainActivityClickListener(activity, 5));
                    builder.setNegativeButton(Strings.translate("Abbrechen"), null);
                    builder.show();
                } else {
                    // The permission is already granted here, so recording starts without a
                    // dialog.
                    activity.startDashcam();
                }
                break;
            }
            case 22: {
                int mode = MainActivity.startMode;
                // In landscape this button opens the traffic list; only in portrait does it
                // collapse or expand the side panel.
                if (activity.isLandscape()) {
                    activity.showTrafficList();
                    break;
                } else {
                    activity.compactPanel = !activity.compactPanel;
                    SharedPreferences sharedPreferences = activity.settings;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // The new panel state is saved under "trafficSideCollapsed" before the layout
                    // is redone, so it survives a restart.
                    sharedPreferences.edit().putBoolean("trafficSideCollapsed", activity.compactPanel).apply();
                    activity.layoutPanels();
                    // While navigating with a known position, the navigation view is updated for
                    // the new layout; without a position only the relayout happens.
                    if (activity.navigating) {
                        GeoPoint position = activity.currentPosition;
                        if (position != null) {
                            activity.updateNavigation(null, position);
                            break;
                        }
                    }
                }
                break;
            }
            case 23: {
                int mode = MainActivity.startMode;
                // Without the microphone permission an explanation dialog is shown first; its
                // button asks for it (MainActivityClickListener action 19), and listening starts
                // once it is granted. With the permission, listening starts directly.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(Strings.translate("Sprachsteuerung"));
                    builder.setMessage(Strings.translate("Die Sprachsteuerung hört auf gesprochene Befehle wie „Navi, fahr mich zu …“. Dafür wird die Mikrofon-Freigabe benötigt."));
                    builder.setPositiveButton(Strings.translate("Weiter"), new MainActivityClickListener(activity, 19));
                    builder.setNegativeButton(Strings.translate("Abbrechen"), null);
                    builder.show();
                } else {
                    activity.startVoiceControl(VoiceMode.COMMAND);
                }
                break;
            }
            case 24: {
                int mode = MainActivity.startMode;
                activity.stopVoiceControl();
                break;
            }
            case 25:
                activity.showAddressDialog(null);
                break;
            case 26: {
                int mode = MainActivity.startMode;
                activity.showPhotoDialog();
                break;
            }
            case 27: {
                int mode = MainActivity.startMode;
                activity.openMainMenu();
                break;
            }
            case 28: {
                // Satellite mode is flipped and saved under "satellite" first, so the map toggles
                // and map refresh that follow read the new value.
                activity.satelliteEnabled = !activity.satelliteEnabled;
                SharedPreferences sharedPreferences = activity.settings;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                sharedPreferences.edit().putBoolean("satellite", activity.satelliteEnabled).apply();
                activity.updateMapToggles();
                activity.refreshMapState();
                break;
            }
            default: {
                // While navigating, this toggles the 3D view without saving it. Otherwise it
                // toggles the 3D view, saves it under "3d" and tilts the camera.
                if (activity.navigating) {
                    // This 3D flag is kept on the activity and mirrored into the layers, but
                    // unlike the branch below it is not written to settings.
                    activity.view3dWhileNavigating = !activity.view3dWhileNavigating;
                    MapLayers overlay = activity.layers;
                    if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("layers");
                        throw null;
                    }
                    overlay.view3d = activity.view3dWhileNavigating;
                    overlay.updateFillExtrusionVisibility();
                    activity.updateMapToggles();
                    // The pending flag is set before moving the camera; if no position is known
                    // yet, the flag stays set and the camera is left where it is.
                    activity.cameraUpdatePending = true;
                    GeoPoint position = activity.currentPosition;
                    if (position != null) {
                        activity.moveCameraTo(position, true);
                        break;
                    }
                } else {
                    MapLayers overlay = activity.layers;
                    if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("layers");
                        throw null;
                    }
                    // The old value drives both the saved "3d" setting (its negation) and the
                    // camera change below, so it is captured before the toggle.
                    boolean wasEnabled = overlay.view3d;
                    overlay.view3d = !wasEnabled;
                    overlay.updateFillExtrusionVisibility();
                    SharedPreferences sharedPreferences = activity.settings;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    sharedPreferences.edit().putBoolean("3d", !wasEnabled).apply();
                    activity.updateMapToggles();
                    MapLibreMap mapLibreMap = activity.map;
                    // With no map yet, only the layer flag, the saved setting and the toggles
                    // change; the camera is untouched.
                    if (mapLibreMap != null) {
                        if (activity.navigating) {
                            GeoPoint position = activity.currentPosition;
                            if (position != null) {
                                activity.moveCameraTo(position, true);
                                break;
                            }
                        } else {
                            CameraPosition cameraPosition = mapLibreMap.getCameraPosition();
                            Intrinsics.checkNotNullExpressionValue(cameraPosition, "getCameraPosition(...)");
                            // Turning 3D on at zoom 12 gives zoom max(12, 15.5) = 15.5 and tilt
                            // 60; turning it on at zoom 17 keeps 17; turning it off keeps the
                            // current zoom and sets tilt 0.
                            CameraPosition.Builder builder = new CameraPosition.Builder().target(cameraPosition.target).zoom(Math.max(cameraPosition.zoom, wasEnabled ? cameraPosition.zoom : 15.5d)).tilt(wasEnabled ? 0.0d : 60.0d);
                            builder.bearing(cameraPosition.bearing);
                            // The same target and bearing are kept, so only zoom and tilt visibly
                            // change, animated over 700 ms.
                            mapLibreMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), 700);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
