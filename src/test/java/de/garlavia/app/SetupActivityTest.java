/*
 * Walks SetupActivity's steps under Robolectric: the first run that MainActivity starts, language,
 * the company connection, the licence step and tracking consent, up to the finish that marks setup
 * done and returns to MainActivity. The company connection goes to DispatchServerStub on a
 * StubServer started for each test. The stub's registered vehicles decide whether the typed plate
 * and code are accepted, and its recorded connections show what the app sent. Progress is checked
 * through the activity's step field, and views are found by text prefix with find, which
 * SettingsActivityTest reuses. Tests that need only a later step pass a start_step extra instead
 * of walking there.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import de.garlavia.stubs.DispatchServerStub;
import de.garlavia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SetupStep;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // Clears the scanner's in-view value set by the scan test, so a later scan starts with
        // nothing in view.
        GmsBarcodeScanning.inView = null;
        server.stop();
    }

    /**
     * Depth-first search for the first TextView, buttons and checkboxes included, whose text
     * starts with the prefix; returns null if there is none.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException if no view carries the text; idling the looper afterwards lets
     * the step change caused by the click finish.
     */
    static void click(SetupActivity setup, String text) {
        find(setup.content, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The setup as the launcher opens it on the first run, at the company step. */
    private static SetupActivity firstRunAtCompany() {
        // With no setupDone flag set, MainActivity is expected to start SetupActivity, which opens
        // at LANG.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), started.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, started).setup().get();
        assertEquals(SetupStep.LANG, setup.step);
        // Choosing the German flag moves the setup on to COMPANY.
        click(setup, "🇩🇪");
        assertEquals(SetupStep.COMPANY, setup.step);
        return setup;
    }

    /**
     * Fills the company form. The URL field always points at the dispatch stub's PATH on this
     * test's server, so only plate, driver and code vary between tests.
     */
    private void type(SetupActivity setup, String plate, String driver, String code) {
        ((EditText) setup.findViewById(R.id.inKennzeichen)).setText(plate);
        ((EditText) setup.findViewById(R.id.inFahrer)).setText(driver);
        ((EditText) setup.findViewById(R.id.inUrl)).setText(server.baseUrl() + DispatchServerStub.PATH);
        ((EditText) setup.findViewById(R.id.inToken)).setText(code);
        click(setup, "Spedition verbinden");
    }

    @Test
    public void theCompanyStepConnectsWithTheTypedCompanyPlateAndDriver() throws Exception {
        // Registers the plate together with the access code that the connect request has to match.
        DispatchServerStub.current().addVehicle("KS-AB 123", "geheim");
        DispatchServerStub.current().setCompany("Spedition Muster");
        SetupActivity setup = firstRunAtCompany();
        type(setup, "KS-AB 123", "Jan", "geheim");
        // The connection completes asynchronously, so the test waits for the step to become
        // TRACKING.
        waitUntil(() -> setup.step == SetupStep.TRACKING);
        assertEquals(SetupStep.TRACKING, setup.step);
        // The stub recorded the connect request under the plate, carrying the typed driver name.
        JSONObject connect = DispatchServerStub.current().connection("KS-AB 123");
        assertEquals("Jan", connect.getString("driver"));
        assertEquals("Spedition Muster", setup.company);
        // The consent checkbox names the company that the server returned.
        assertTrue(find(setup.content, "Ich fahre ab jetzt für Spedition Muster") instanceof CheckBox);
    }

    @Test
    public void aWrongAccessCodeGetsTheAppsMessageAndTheStepStays() throws Exception {
        DispatchServerStub.current().addVehicle("KS-AB 123", "geheim");
        SetupActivity setup = firstRunAtCompany();
        type(setup, "KS-AB 123", "Jan", "falsch");
        // The server's reason is shown after the app's own prefix, and the step does not advance.
        String expected = "Verbindung fehlgeschlagen: Spedition: Zugangscode oder Kennzeichen nicht freigegeben";
        waitUntil(() -> find(setup.content, expected) != null);
        assertTrue(find(setup.content, expected) != null);
        assertEquals(SetupStep.COMPANY, setup.step);
    }

    @Test
    public void aScannedLicenceLinkOpensTheLicenceScreenAndALeftScanChangesNothing() {
        SetupActivity setup = firstRunAtCompany();
        // With nothing in view the scan yields nothing: no activity starts and the step stays at
        // COMPANY.
        click(setup, "📷");
        assertEquals(null, shadowOf(setup).getNextStartedActivity());
        assertEquals(SetupStep.COMPANY, setup.step);

        // A licence activation link in view is routed to LicenseActivity as an ACTION_VIEW intent.
        GmsBarcodeScanning.inView = "https://garlavia.de/aktivieren?k=ABCD-EFGH-JKLM-NPQR";
        click(setup, "📷");
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }

    @Test
    public void theKeyPartsOfAScannedSetupCodeConnectAtTheConnectStep() throws Exception {
        DispatchServerStub.current().addVehicle("KS-XY 9", "qr-code");
        SetupActivity setup = firstRunAtCompany();
        // as ActivityActionHandler kind 5 hands on a setup code's parts (its link form is hidden)
        setup.keyFirst = server.baseUrl() + DispatchServerStub.PATH;
        setup.keySecond = "qr-code";
        setup.keyThird = "KS-XY 9";
        // Showing CONNECT with the three key fields set connects at once without the form. The
        // first field is used as the dispatch URL, the second as the access code and the third as
        // the plate.
        setup.showStep(SetupStep.CONNECT);
        waitUntil(() -> setup.step == SetupStep.TRACKING);
        assertEquals(SetupStep.TRACKING, setup.step);
        assertTrue(DispatchServerStub.current().connection("KS-XY 9") != null);
    }

    @Test
    public void theMicrophoneStepAsksForThePermissionOnlyWhileItIsMissing() {
        // The start_step extra TRACKING opens that step directly, without the earlier steps.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, new Intent().putExtra("start_step", "TRACKING")).setup().get();
        click(setup, "🎤");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SetupActivity granted = Robolectric.buildActivity(SetupActivity.class, new Intent().putExtra("start_step", "TRACKING")).setup().get();
        click(granted, "🎤");
        // Once RECORD_AUDIO is granted, the microphone button requests nothing.
        assertEquals(null, shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void consentInTheTrackingStepStartsTrackingAndFinishingOpensTheMap() throws Exception {
        DispatchServerStub.current().addVehicle("KS-AB 123", "geheim");
        SetupActivity setup = firstRunAtCompany();
        type(setup, "KS-AB 123", "Jan", "geheim");
        waitUntil(() -> setup.step == SetupStep.TRACKING);
        // without the location permission the consent asks for it, and tracking starts once given
        ((CheckBox) find(setup.content, "Ich fahre ab jetzt")).setChecked(true);
        // Checking the consent box without ACCESS_FINE_LOCATION asks for it and starts no service
        // yet.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, shadowOf(setup).getNextStartedService());
        ShadowActivity.PermissionsRequest asked = shadowOf(setup).getLastRequestedPermission();
        shadowOf(setup).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand because the shadow only records the request; the grant
        // value 0 is PERMISSION_GRANTED, which starts TrackingService.
        setup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertEquals(TrackingService.class.getName(), shadowOf(setup).getNextStartedService().getComponent().getClassName());

        // Fertig saves setupDone in the settings preferences and starts MainActivity.
        click(setup, "Fertig");
        assertTrue(setup.getSharedPreferences("settings", 0).getBoolean("setupDone", false));
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLicenceStepLeadsToTrackingWithoutACompany() {
        Intent intent = new Intent().putExtra("start_step", "CONNECT");
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        // Relies on child positions in the CONNECT step: child 1 reports that the licence system
        // is inactive and child 3 moves on. Reordering the step's views breaks this test.
        assertEquals("Lizenzsystem nicht aktiv", ((TextView) activity.content.getChildAt(1)).getText().toString());
        activity.content.getChildAt(3).performClick();
        assertEquals(SetupStep.TRACKING, activity.step);
        // With no company connected, the consent text falls back to the own-company wording.
        assertFalse(find(activity.content, "Ich fahre ab jetzt für eigene Firma") == null);
    }
}
