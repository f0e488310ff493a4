package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import de.garlavia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.FavoriteCustomer;
import unnamed.LanguageManager;
import unnamed.Order;
import unnamed.VoiceMode;
import unnamed.VoiceResultHandler;

/** Voice control: the voice button's speech recognizer, yes/no answers, the speech rate setting. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest recognizer hears the text. */
    private static void say(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void navigateToACityMakesItTheDestination() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), "🎤 Sprache").performClick();
        say("Navigiere nach Kassel");
        waitUntil(() -> main.activeRoute != null);
        assertEquals("34117 Kassel", main.activeRoute.target.getLabel());
        assertEquals(51.3127, main.activeRoute.target.getCoord().lat, 1e-6);
    }

    @Test
    public void yesToTheNextOrderStartsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Order order = new Order("A7", "zustellung", "", "Bäckerei Nord", "", "", "Kiel", "DE", 54.32, 10.13, "", "", "", "", "", "neu",
                0L, false, 0, 0, 0);
        main.speakInstruction("Soll ich dorthin navigieren? Sag ja oder nein.", new VoiceResultHandler(main, 2, order));
        ShadowLooper.idleMainLooper();
        assertEquals(VoiceMode.YES_NO, main.voiceMode);
        say("ja bitte");
        assertNull(main.activeCommand);
        assertEquals("A7", main.activeRoute.orderId);
        assertEquals("A7", main.getDispatch().getActive());
    }

    @Test
    public void navigateToACustomerDrivesToTheSavedCustomer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getCustomers().saveCustomer(new FavoriteCustomer("k7", "Spedition Kraus", "Hafenstraße 3", "34117", "Kassel", "Rampe 2", 51.3201, 9.4902));
        find(main.getWindow().getDecorView(), "🎤 Sprache").performClick();
        say("Navigiere nach Spedition Kraus");
        waitUntil(() -> main.activeRoute != null);
        assertEquals("Spedition Kraus", main.activeRoute.target.getLabel());
        assertEquals("k7", main.activeRoute.orderId);
        assertEquals("Spedition Kraus", main.destinationName);
    }
}
