/*
 * Routes dialog clicks to MainActivity actions, with actionId choosing among customer search and
 * editing, voice control, route clearing, truck-parking search, camera or gallery photos, CSV
 * customer import, the driving-time assistant and an offline map download. Some actions build a
 * follow-up dialog whose buttons reuse this class with another id, so case 9 leads to 16 and case
 * 14 leads to 17. Only cases 10 and 16 look at which item was clicked; the rest ignore it. State
 * lives in MainActivity and, for driving time, in DriveTimeManager's static preferences field.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import de.garlavia.app.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineTilePyramidRegionDefinition;

public final class MainActivityClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener performs.
    public final int actionId;
    /**
     * Every branch acts on this activity, using its launchers, map, settings and views.
     */
    public final MainActivity activity;

    /**
     * Ids 16 and 17 are created inside this class by the dialogs that cases 9 and 14 build.
     */
    public MainActivityClickListener(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        // Several ids share behaviour: 0 and 1 open customer search, 4 and 6 load the pending
        // target, 8 and 12 search truck parking. Any id outside 0–19 reaches the default offline
        // download.
        switch (this.actionId) {
            case 0: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.showCustomerSearch();
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.showCustomerSearch();
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.startVoiceControl(VoiceMode.COMMAND);
                return;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                // The route is cleared before the voice is checked, so an uninitialized voice
                // still leaves the route cleared when the exception is thrown.
                mainActivity.clearRoute();
                TextToSpeechManager textToSpeechManager = mainActivity.getVoice();
                if (textToSpeechManager != null) {
                    textToSpeechManager.speakQuietly(Strings.get("Route abgebrochen."));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("voice");
                    throw null;
                }
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.loadPendingTarget();
                return;
            }
            case 5:
                // Hands the camera permission string to the activity's contentLauncher; what
                // follows depends on that launcher's callback.
                this.activity.contentLauncher.launch("android.permission.CAMERA");
                return;
            case 6: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.loadPendingTarget();
                return;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.saveNextLeg(null);
                return;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.searchTruckParking();
                return;
            }
            case 9: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                // Item order matters: case 16 treats index 0 as the counter reset and any other
                // index as switching the assistant off.
                alertDialogBuilder.setItems(new String[]{Strings.get("Zähler zurücksetzen (Fahrerwechsel)"), Strings.get("Lenkzeit-Assistent ausschalten")}, new MainActivityClickListener(mainActivity, 16));
                alertDialogBuilder.show();
                return;
            }
            case 10: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                // Index 0 of this list means camera, any other index the gallery. A check result
                // of 0 is PackageManager.PERMISSION_GRANTED, so the camera opens directly;
                // otherwise the permission is requested first.
                if (i == 0) {
                    if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.CAMERA") == 0) {
                        mainActivity.photoCamera.launch(null);
                        return;
                    } else {
                        mainActivity.photoPermission.launch("android.permission.CAMERA");
                        return;
                    }
                }
                try {
                    mainActivity.photoGallery.launch("image/*");
                    return;
                } catch (ActivityNotFoundException e) {
                    mainActivity.showToast(Strings.get("Keine Galerie-App gefunden"));
                    return;
                }
            }
            case 11: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.showTrafficList();
                return;
            }
            case 12: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.searchTruckParking();
                return;
            }
            case 13: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.showCustomerDialog(null, null, null);
                return;
            }
            case 14: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                String title = Strings.get("Kundenliste importieren");
                alertDialogBuilder.setTitle(title);
                // The message lists the semicolon-separated CSV columns; the positive button
                // chains to id 17 to open the file picker, and the null negative listener just
                // closes the dialog.
                alertDialogBuilder.setMessage(Strings.get("CSV-Datei (z. B. aus Excel „Speichern unter → CSV“) mit den Spalten:") + "\n\n" + Strings.get("Name ; Straße Nr. ; PLZ ; Ort ; Notiz") + "\n\n" + Strings.get("Die Koordinaten werden beim ersten Anfahren automatisch ermittelt."));
                alertDialogBuilder.setPositiveButton(Strings.get("Datei wählen"), new MainActivityClickListener(mainActivity, 17));
                alertDialogBuilder.setNegativeButton(Strings.get("Abbrechen"), null);
                alertDialogBuilder.show();
                return;
            }
            case 15: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.refreshMapState();
                return;
            }
            case 16: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                // Index 0 resets the driving-time counters; any other index switches the assistant
                // off.
                if (i == 0) {
                    Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                    SharedPreferences prefs = DriveTimeManager.prefs;
                    // DriveTimeManager.prefs is filled lazily from the application context's
                    // private "drivetime" file (mode 0) and cached in the static field for later
                    // calls.
                    if (prefs == null) {
                        prefs = mainActivity.getApplicationContext().getSharedPreferences("drivetime", 0);
                        DriveTimeManager.prefs = prefs;
                    }
                    // The "on" flag, default true, is read before clear() so the reset wipes every
                    // other key but keeps the enabled state; if it was false, the assistant stays
                    // off after the reset.
                    boolean enabled = prefs.getBoolean("on", true);
                    SharedPreferences resetPrefs = DriveTimeManager.prefs;
                    if (resetPrefs == null) {
                        resetPrefs = mainActivity.getApplicationContext().getSharedPreferences("drivetime", 0);
                        DriveTimeManager.prefs = resetPrefs;
                    }
                    resetPrefs.edit().clear().putBoolean("on", enabled).apply();
                    mainActivity.refreshDriveButton();
                    mainActivity.showToast(Strings.get("Lenkzeit zurückgesetzt"));
                    return;
                }
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                SharedPreferences prefs = DriveTimeManager.prefs;
                if (prefs == null) {
                    prefs = mainActivity.getApplicationContext().getSharedPreferences("drivetime", 0);
                    DriveTimeManager.prefs = prefs;
                }
                // Only the flag is written here; the stored counters stay, unlike in the reset
                // branch.
                prefs.edit().putBoolean("on", false).apply();
                View view = mainActivity.getBtnDrive();
                // The preference is already saved at this point, so an uninitialized btnDrive
                // throws with the assistant switched off.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnDrive");
                    throw null;
                }
                // 8 is View.GONE, so the button takes no layout space.
                view.setVisibility(8);
                mainActivity.showToast(Strings.get("Lenkzeit-Assistent aus – wieder einschalten im Fahrmenü ☰ oder in den Einstellungen"));
                return;
            }
            case 17: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                try {
                    mainActivity.csvPicker.launch(new String[]{"text/*", "application/csv", "application/vnd.ms-excel", "*/*"});
                    return;
                } catch (ActivityNotFoundException e) {
                    mainActivity.showToast(Strings.get("Keine Dateiauswahl auf diesem Gerät gefunden"));
                    return;
                }
            }
            case 18: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                try {
                    // The market: scheme needs a store app; if starting it fails for any reason,
                    // the web store page is tried, and a toast appears only when both fail.
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
                    return;
                } catch (Exception e) {
                    try {
                        mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                        return;
                    } catch (Exception playStoreError) {
                        mainActivity.showToast(Strings.get("Nicht verfügbar"));
                        return;
                    }
                }
            }
            case 19: {
                MainActivity mainActivity = this.activity;
                SharedPreferences sharedPreferences = mainActivity.getSettings();
                if (sharedPreferences != null) {
                    // The flag is stored before the permission request, so the explanation is
                    // recorded as shown even if the user denies it; with settings uninitialized
                    // the exception comes before any request.
                    sharedPreferences.edit().putBoolean("micExplained", true).apply();
                    mainActivity.micPermission.launch("android.permission.RECORD_AUDIO");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
            }
            default: {
                MainActivity mainActivity = this.activity;
                MapLibreMap mapLibreMap = mainActivity.map;
                // Without a map there is no visible area to save, so the click does nothing.
                if (mapLibreMap != null) {
                    RegionCallback regionCallback = new RegionCallback(mainActivity, 0);
                    LatLngBounds latLngBounds = mapLibreMap.getProjection().getVisibleRegion().latLngBounds;
                    // Downloads begin three zoom levels out from the current view, never below 4,
                    // and end at 14: at zoom 12 the range is 9–14, at zoom 6 it is 4–14.
                    double max = Math.max(4.0d, mapLibreMap.getCameraPosition().zoom - 3);
                    // The display density is passed as pixel ratio so tiles match the screen; the
                    // region covers exactly the visible bounds.
                    OfflineTilePyramidRegionDefinition offlineTilePyramidRegionDefinition = new OfflineTilePyramidRegionDefinition("https://tiles.openfreemap.org/styles/liberty", latLngBounds, max, 14.0d, mainActivity.getResources().getDisplayMetrics().density);
                    // The region name is "Bereich vom" plus the current time in German
                    // day.month.year hour:minute form.
                    String concat = "Bereich vom " + (new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date()));
                    // The name is stored as UTF-8 bytes in the region metadata. The outcome
                    // reaches RegionCallback.
                    OfflineManager.getInstance(mainActivity).createOfflineRegion(offlineTilePyramidRegionDefinition, concat.getBytes(Charsets.UTF_8), regionCallback);
                    return;
                }
                return;
            }
        }
    }
}
