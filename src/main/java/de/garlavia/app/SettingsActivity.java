package de.garlavia.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CameraService;
import unnamed.Strings;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameras = new CameraService(this);
        settings = getSharedPreferences("settings", 0);
        list = new ListView(this);
        setContentView(list);
        refreshList();
    }

    public void showToast(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show();
    }

    /** Picks a category of settings and shows the list again. */
    public void selectCategory(String key) {
        selectedCategory = key;
        refreshList();
    }

    /** Shows the current values again after a dialog changed them. */
    public void refreshList() {
        ArrayList<String> items = new ArrayList<>();
        String url = cameras.get_prefs().getString("serverUrl", "");
        items.add(Strings.translate("Melde-Server") + ": " + (url.isEmpty() ? Strings.translate("Standard") : url));
        float rate = getSharedPreferences("settings", 0).getFloat("ttsRate", 1.0f);
        items.add(Strings.translate("Sprechtempo") + ": " + rate);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
