/*
 * Drives SettingsActivity under Robolectric through its list rows and the dialogs they open,
 * checking what each row starts, what it saves to the "settings" preferences and what a fresh
 * activity reads back. Each test gets a StubServer whose base URL is cached as the account's
 * licence config, so rows that build server links or check for updates reach it. Teardown clears
 * that config, resets the language to German and stops the server. Rows are found by text prefix
 * and clicked through the list's item-click path, and then the main looper is idled so dialogs,
 * toasts and started intents are in place for the assertions.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;
import de.garlavia.stubs.UpdateServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import unnamed.Account;
import unnamed.LanguageManager;
import unnamed.LicenseConfig;
import unnamed.TextToSpeechManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Started before each test and stopped after it; its baseUrl feeds both the cached licence
     * config and the expected privacy link.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The app's own server (licence, privacy page, update manifest) is the stand-in.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl(), "", ""));
    }

    @After
    public void stopServer() {
        // Restores German because one test switches the app to English, and LanguageManager keeps
        // the language in static state; without this, later tests would look for German row texts
        // that are not there.
        LanguageManager.setLanguage(RuntimeEnvironment.getApplication(), "de");
        // Clears the cached config so later code does not read a server that has just been
        // stopped.
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    /**
     * Depth-first search for the first view whose content description equals the text exactly;
     * String.valueOf turns a missing description into "null", so such views are compared as that
     * string. Returns null when nothing matches.
     */
    private static View byDescription(View view, String description) {
        if (description.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first adapter position whose item text starts with the prefix, so a label like
     * "Sprechtempo" matches a row that also shows its value, such as "Sprechtempo: schnell".
     * Throws instead of returning -1, so a missing row fails the test at once.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    private static void click(SettingsActivity activity, String text) {
        activity.list.performItemClick(null, row(activity.list, text), 0);
        // Runs the main-thread work the click posted, so the dialog or activity start it triggers
        // can be asserted right away.
        ShadowLooper.idleMainLooper();
    }

    private static SettingsActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so the list is filled when
        // this returns.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Opens a row's choice dialog, clicks the item at the given index through the shadow list view
     * and idles the looper. It returns the dialog so callers can press its positive button where a
     * choice needs confirming.
     */
    private static AlertDialog pick(SettingsActivity activity, String row, int item) {
        click(activity, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void theCategoriesGroupTheRows() {
        SettingsActivity settings = open();
        // Clicking a category label narrows the list to that category's rows; find matches the
        // label by text prefix.
        SetupActivityTest.find(settings.getWindow().getDecorView(), "Spedition").performClick();
        assertEquals(3, settings.list.getAdapter().getCount());
        row(settings.list, "Einrichtung: Firmendaten");
        row(settings.list, "Live-Tracking pausieren");
        row(settings.list, "Aufträge: Einstellungen");
        // Switching category replaces the rows, so the voice rows are found only after this click.
        SetupActivityTest.find(settings.getWindow().getDecorView(), "Ansagen").performClick();
        row(settings.list, "Sprechtempo");
        row(settings.list, "Sprach-Engine");
        click(settings, "Sprachdaten installieren");
        // The data-install row starts the platform's TTS data installer, identified by its action
        // string.
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void eachVoiceSettingIsChosenThereAndKeptAfterARestart() {
        // Two German voices and one extra TTS service are registered so the engine, gender and
        // voice dialogs have more than one item to pick from.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-nfh-local", Locale.GERMANY, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-dem-local", Locale.GERMANY, 400, 200, false, Collections.emptySet()));
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "org.example.tts";
        service.serviceInfo.name = "org.example.tts.Service";
        service.serviceInfo.nonLocalizedLabel = "Example TTS";
        service.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), service);

        SettingsActivity settings = open();
        pick(settings, "Sprach-Engine", 0);
        // The gender and voice picks take effect only after the positive button, while the rate
        // and volume picks below are saved on the item click alone.
        pick(settings, "Automatische Stimme", 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(settings, "Stimme:", 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(settings, "Sprechtempo", 2);
        // Item 3 of the volume dialog is expected to store PAUSE_DURATIONS[3] under ttsBoost,
        // which is checked at the end.
        pick(settings, "Lautstärke der Ansagen", 3);

        // a restart: a new screen and a new voice read what was chosen
        SettingsActivity again = open();
        row(again.list, "Sprach-Engine: org.example.tts");
        row(again.list, "Automatische Stimme: männlich");
        row(again.list, "Stimme: de-de-x-nfh-local");
        row(again.list, "Sprechtempo: schnell");
        // A new manager reads the saved settings: constructing it requests the saved engine, and
        // firing onInit with SUCCESS makes it apply the voice and rate.
        TextToSpeechManager voice = new TextToSpeechManager(again, null);
        shadowOf(voice.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // mRequestedEngine holds the engine package that the TextToSpeech was created with; it has
        // no getter, so it is read by reflection.
        assertEquals("org.example.tts", ReflectionHelpers.getField(voice.tts, "mRequestedEngine"));
        // the chosen voice wins over the gender
        assertEquals("de-de-x-nfh-local", shadowOf(voice.tts).getCurrentVoice().getName());
        // The "schnell" rate reaches the engine's parameter bundle as 115 under KEY_PARAM_RATE.
        assertEquals(115, ((android.os.Bundle) ReflectionHelpers.getField(voice.tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(TextToSpeechManager.PAUSE_DURATIONS[3], voice.prefs.getInt("ttsBoost", 0));
    }

    @Test
    public void englishChosenInTheSettingsIsShownAfterARestart() {
        SettingsActivity settings = open();
        // Item 1 of the language dialog is English, and the toast already reports in English that
        // the change applies at the next start.
        AlertDialog languages = pick(settings, "🌍 Sprache wählen", 1);
        assertEquals("🇬🇧  English", languages.getListView().getAdapter().getItem(1).toString());
        assertEquals("The language is applied at the next start", ShadowToast.getTextOfLatestToast());

        // a restart: a new process knows only the saved language
        LanguageManager.currentLanguage = null;
        LanguageManager.strings = Collections.emptyMap();
        // With setup marked done, MainActivity shows its menu instead of starting the first-run
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The English menu button shows the strings were reloaded from the saved language.
        assertTrue(SetupActivityTest.find(main.getWindow().getDecorView(), "☰ Menu") != null);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        byDescription(menu.getWindow().getDecorView(), "Settings").performClick();
        // The settings screen is built from the intent the menu tile started, the same way a user
        // reaches it.
        SettingsActivity english = Robolectric.buildActivity(SettingsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        row(english.list, "Driver/vehicle profiles");
        row(english.list, "Speech rate: normal");
        assertTrue(SetupActivityTest.find(english.getWindow().getDecorView(), "Announcements") != null);
    }

    @Test
    public void theMenuTileOpensTheSettingsList() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The tile is found by its German content description, since German is the language
        // restored after each test.
        byDescription(menu.getWindow().getDecorView(), "Einstellungen").performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // Each of these rows must be in the unfiltered list; row throws for any that is missing.
        for (String entry : new String[] {"Fahrer/Fahrzeug-Profile", "Kraftstoff", "Nach Updates suchen", "Lizenz aktivieren / anzeigen", "Datenschutzerklärung", "Impressum"}) {
            row(settings.list, entry);
        }
    }

    @Test
    public void theLicenceEntryOpensTheLicenceScreen() {
        SettingsActivity settings = open();
        click(settings, "Lizenz aktivieren / anzeigen");
        assertEquals(LicenseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChosenFuelTypeIsSaved() {
        SettingsActivity settings = open();
        click(settings, "Kraftstoff");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is labelled Super E10 and is stored under the key e10.
        assertEquals("Super E10", dialog.getListView().getAdapter().getItem(2).toString());
        dialog.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("e10", RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getString("fuelType", ""));
        // Choosing a fuel saves it and closes the dialog without any confirm button.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void theUpdateCheckSaysUpToDateOrOffersTheNewVersion() throws Exception {
        SettingsActivity settings = open();
        click(settings, "Nach Updates suchen");
        // The update check answers asynchronously, so the test polls for the toast instead of
        // idling the looper once.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // With nothing published, the installed version 1.0 is reported as current.
        assertEquals("Spedinavi ist aktuell (Version 1.0)", ShadowToast.getTextOfLatestToast());

        // Publishes version code 2, name 2.0, its notes and a 150000-byte payload, so the next
        // check offers an update instead.
        UpdateServerStub.publish(2, "2.0", "Neue Lkw-Sperren", new byte[150_000]);
        click(settings, "Nach Updates suchen");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
        // The message starts with the new and installed versions followed by the notes. Only that
        // start is checked, and the full message is passed as the failure text.
        assertTrue(message, message.startsWith("Neue Version 2.0 ist da (installiert: 1.0).\n\nNeue Lkw-Sperren"));
    }

    @Test
    public void thePrivacyEntryOpensTheServersPrivacyPage() {
        SettingsActivity settings = open();
        click(settings, "Datenschutzerklärung");
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The privacy link is the cached config's base URL plus /datenschutz.php, opened with
        // ACTION_VIEW.
        assertEquals(server.baseUrl() + "/datenschutz.php", view.getDataString());
    }
}
