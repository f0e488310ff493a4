package de.garlavia.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineRegion;

import unnamed.BaseActivity;
import unnamed.CameraService;
import unnamed.DensityConverter;
import unnamed.GeoPoint;
import unnamed.ServiceCoroutine;
import unnamed.SettingsAction;
import unnamed.Strings;
import unnamed.UiUtils;
import unnamed.UrlUtil;

/** Einstellungen: die Liste zeigt die aktuellen Werte; Dialoge aendern sie und rufen refreshList. */
public class SettingsActivity extends BaseActivity {

    /** Read by click handlers before they touch the screen (the class's initialisation); always 0. */
    public static int stability;

    /** Read like stability by the dialog listeners; always 0. */
    public static int NO_REQUEST;

    /** The report server client (prefs "cameras": serverUrl, serverToken). */
    public CameraService cameras;

    public ListView list;

    /** The app settings (prefs "settings") the dialogs change. */
    public android.content.SharedPreferences settings;

    /** The voice used for previews, if one is running. */
    public unnamed.TextToSpeechManager tts;

    /** The category last picked (SettingsCategory.key). */
    public String selectedCategory;

    /**
     * The rows in list order, by category: the numbered entries SettingsAction carries out (20 = the
     * profiles, its entry for any other number); a negative entry -1-k opens the voice dialog
     * SettingsDialogAction kind k (-1 voice, -2 gender, -3 engine, -4 rate, -5 loudness, -6 voice data).
     */
    public static final int[] ROWS = {20, 0, 11, 19, 14, 15, 16, 17, 18, -1, -2, -3, -4, -5, -6, 8, 1, 2, 12, 13, 3, 4, 5, 6, 7, 9, 10};

    /** The categories (SettingsCategory.key, label): the menu's sections and the announcements. */
    public static final String[][] CATEGORIES = {{"app", "Fahrzeug & App"}, {"voice", "Ansagen"}, {"roadside", "Unterwegs"}, {"haulage", "Spedition"}};

    /** The rows shown now, those of the selected category (all before one is picked). */
    public final ArrayList<Integer> shown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unnamed.LanguageManager.initLanguage(this);
        cameras = new CameraService(this);
        settings = getSharedPreferences("settings", 0);
        list = new ListView(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            int entry = shown.get(position);
            if (entry >= 0) new SettingsAction(this, entry).invoke();
            // The voice rows open their dialogs with the voice for previews.
            else {
                if (tts == null) tts = new unnamed.TextToSpeechManager(this, null);
                new unnamed.SettingsDialogAction(this, tts, -1 - entry).invoke();
            }
        });
        android.widget.LinearLayout tabs = new android.widget.LinearLayout(this);
        for (String[] category : CATEGORIES) {
            android.widget.Button tab = new android.widget.Button(this);
            tab.setText(Strings.get(category[1]));
            tab.setAllCaps(false);
            tab.setOnClickListener(new unnamed.ClickHandler(this, 8, new unnamed.SettingsCategory(category[0])));
            tabs.addView(tab);
        }
        android.widget.HorizontalScrollView tabScroll = new android.widget.HorizontalScrollView(this);
        tabScroll.addView(tabs);
        android.widget.LinearLayout root = new android.widget.LinearLayout(this);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.addView(tabScroll);
        root.addView(list, new android.widget.LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        refreshList();
    }

    /** The row text of an entry, with its current value where a change refreshes the list. */
    public String rowLabel(int entry) {
        switch (entry) {
            case -1: return Strings.localize("Stimme") + ": " + settings.getString("ttsVoice", Strings.localize("Automatisch"));
            case -2: return Strings.localize("Automatische Stimme") + ": " + voiceGenderLabel(settings.getString("ttsVoiceGender", "female"));
            case -3: return Strings.localize("Sprach-Engine") + ": " + settings.getString("ttsEngine", Strings.translate("Standard"));
            case -4: return Strings.translate("Sprechtempo") + ": " + speechRateLabel(settings.getFloat("ttsRate", 1.0f));
            case -5: return Strings.localize("Lautstärke der Ansagen");
            case -6: return Strings.localize("Sprachdaten installieren");
            case 0: return "\uD83C\uDF0D " + Strings.get("Sprache wählen");
            case 1: return "\uD83D\uDD0E " + Strings.get("Blitzer in der Nähe");
            case 2: {
                String url = cameras.get_prefs().getString("serverUrl", "");
                return Strings.translate("Melde-Server") + ": " + (url.isEmpty() ? Strings.translate("Standard") : url);
            }
            case 3: return Strings.get("Dashcam") + ": " + Strings.get("Auflösung");
            case 4: return Strings.get("Dashcam") + ": " + Strings.get("Segmentlänge");
            case 5: return Strings.get("Dashcam") + ": " + Strings.get("Maximaler Speicher");
            case 6: return Strings.get("Dashcam öffnen");
            case 7: return Strings.get("Einrichtung: Firmendaten");
            case 8: return "\uD83C\uDFA4 " + Strings.get("Was kann ich sagen?");
            case 9: return UiUtils.isTrackingPaused(this) ? Strings.get("Live-Tracking fortsetzen") : Strings.get("Live-Tracking pausieren");
            case 10: return Strings.get("Aufträge: Einstellungen");
            case 11: return Strings.get("Einrichtung: Sprache");
            case 12: {
                String key = settings.getString("tankerkoenigKey", "");
                return Strings.get("Tankerkönig-Schlüssel") + ": " + (key.isEmpty() ? Strings.get("nicht gesetzt") : Strings.get("gesetzt"));
            }
            case 13: return Strings.get("Kraftstoff");
            case 14: return Strings.get("Offline-Karten löschen");
            case 15: return Strings.get("Nach Updates suchen");
            case 16: return Strings.get("Lizenz aktivieren / anzeigen");
            case 17: return Strings.get("Datenschutzerklärung");
            case 18: return Strings.get("Impressum");
            case 19: return Strings.get("Nachtmodus");
            default: return Strings.get("Fahrer/Fahrzeug-Profile");
        }
    }

    /** The label of a night mode setting (auto, day, night). */
    public static String nightModeLabel(String mode) {
        switch (mode) {
            case "day": return Strings.get("Immer Tag");
            case "night": return Strings.get("Immer Nacht");
            default: return Strings.get("Automatisch");
        }
    }

    /** A voice's entry in the voice list: its number and the gender guessed from its name. */
    public static String voiceLabel(java.util.List voices, int index) {
        int gender = unnamed.TextToSpeechManager.genderOf((android.speech.tts.Voice) voices.get(index));
        return Strings.localize("Stimme {0}", index + 1) + (gender == 0 ? "" : " (" + voiceGenderLabel(gender == 1 ? "female" : "male") + ")");
    }

    /** The label of a voice gender (female, male, auto). */
    public static String voiceGenderLabel(String gender) {
        switch (gender) {
            case "female": return Strings.localize("weiblich");
            case "male": return Strings.localize("männlich");
            default: return Strings.localize("Automatisch");
        }
    }

    /** The label of a speech rate (0.85 slow, 1.0 normal, 1.15 fast). */
    public static String speechRateLabel(float rate) {
        return rate < 0.95f ? Strings.localize("langsam") : rate > 1.05f ? Strings.localize("schnell") : Strings.localize("normal");
    }

    /** Counts the speed cameras around here into the open dialog (ServiceCoroutine kind 11). */
    public void showNearbyCameras(GeoPoint here, AlertDialog dialog) {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServiceCoroutine(this, here, dialog, null, 11));
    }

    /** Deletes every map area saved for offline use. */
    public void clearOfflineTiles() {
        OfflineManager.getInstance(this).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                // Regions that have answered, and those of them deleted.
                final int[] done = new int[2];
                for (OfflineRegion region : offlineRegions) {
                    region.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                        @Override
                        public void onDelete() {
                            done[1]++;
                            reportDeleted(++done[0], offlineRegions.length, done[1]);
                        }

                        @Override
                        public void onError(String error) {
                            showToast(error);
                            reportDeleted(++done[0], offlineRegions.length, done[1]);
                        }
                    });
                }
                reportDeleted(0, offlineRegions.length, 0);
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    /** Once every saved map area has answered the deletion, tells how many were deleted. */
    private void reportDeleted(int answered, int total, int deleted) {
        if (answered == total) showToast(Strings.get("{0} Offline-Kartenausschnitte gelöscht", deleted));
    }

    /** Opens a web page; without a browser the address is shown instead. */
    public void openExternalUrl(String url) {
        if (!UrlUtil.openUrl(this, url)) {
            showToast(url);
        }
    }

    public final int dp(int v) {
        return DensityConverter.toPixels(v * getResources().getDisplayMetrics().density);
    }

    public void showToast(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show();
    }

    /** Picks a category of settings and shows the list again. */
    public void selectCategory(String key) {
        selectedCategory = key;
        refreshList();
    }

    /** The category key of a row. */
    public static String categoryOf(int entry) {
        if (entry < 0 || entry == 8) return "voice";
        switch (entry) {
            case 1: case 2: case 3: case 4: case 5: case 6: case 12: case 13: return "roadside";
            case 7: case 9: case 10: return "haulage";
            default: return "app";
        }
    }

    /** Shows the current values again after a dialog changed them. */
    public void refreshList() {
        ArrayList<String> items = new ArrayList<>();
        shown.clear();
        for (int entry : ROWS) {
            if (selectedCategory != null && !selectedCategory.equals(categoryOf(entry))) continue;
            shown.add(entry);
            items.add(rowLabel(entry));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
