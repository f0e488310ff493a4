package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.Account;
import unnamed.KeyWatcher;
import unnamed.LicenseActionTask;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    /**
     * Idling after setup lets work posted during start-up finish before the test reads the layout.
     */
    private static LicenseActivity open(Intent intent) {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Collects every TextView's text depth-first, parent before children; buttons count too, since
     * Button extends TextView.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Runs the main looper until the screen's background task has finished. */
    private static void awaitIdle(LicenseActivity activity) throws InterruptedException {
        // Polls busy for up to 500 × 20 ms, about ten seconds; the final assert makes a task that
        // never ends fail here.
        for (int i = 0; i < 500 && activity.busy; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(activity.busy);
    }

    @Test
    public void showsLicenceSystemNotActive() {
        LicenseActivity activity = open(new Intent());
        List<String> shown = texts(activity.listLayout);
        assertTrue(shown.contains("ℹ  Lizenzsystem nicht aktiv"));
        assertTrue(shown.contains("Alle Funktionen sind frei nutzbar."));
    }

    @Test
    public void keyLinkShowsNoticeAndContinuesToSetup() {
        // The k parameter carries the key; the expected value goes through formatLicenseKeyInput,
        // so the test does not fix the format itself.
        LicenseActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlavia://license?k=LKW-ABCD-EFGH")));
        assertTrue(activity.fromDeepLink);
        assertEquals(Account.INSTANCE.formatLicenseKeyInput("LKW-ABCD-EFGH"), activity.licenseKey);
        assertTrue(texts(activity.listLayout).contains("ℹ  Lizenzsystem ist in dieser App nicht aktiv"));
        // Action 12 on a screen opened from a link starts SetupActivity and finishes this one.
        new LicenseActionTask(activity, 12).invoke();
        assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inviteLinkIsKeptButNotRedeemedWithoutLicenceSystem() {
        // The t parameter is kept as the invite token but not redeemed, and the screen offers
        // "Weiter" instead.
        LicenseActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlavia://license?t=abc123")));
        assertEquals("abc123", activity.inviteToken);
        assertFalse(activity.inviteStarted);
        assertTrue(texts(activity.listLayout).contains("Weiter"));
    }

    @Test
    public void malformedKeyGetsTheFormatMessage() {
        LicenseActivity activity = open(new Intent());
        // A key that is too short is rejected synchronously with the format message, and busy
        // never turns on.
        activity.licenseKey = "LKW-12";
        new LicenseActionTask(activity, 4).invoke();
        assertTrue(activity.messageIsError);
        assertEquals("Bitte einen vollständigen Lizenzschlüssel eingeben (LKW-XXXX-XXXX-XXXX-XXXX)", activity.message);
        assertFalse(activity.busy);
    }

    @Test
    public void typedKeyIsFormattedIntoTheScreen() {
        LicenseActivity activity = open(new Intent());
        EditText input = new EditText(activity);
        // setText fires the watcher, which writes the formatted key into the activity and back
        // into the field; the checks cover both.
        input.addTextChangedListener(new KeyWatcher(new Ref.BooleanRef(), input, activity));
        input.setText("lkw abcd");
        assertEquals(Account.INSTANCE.formatLicenseKeyInput("lkw abcd"), activity.licenseKey);
        assertEquals(activity.licenseKey, input.getText().toString());
    }

    @Test
    public void checkNowWithoutServerShowsConnectionError() throws Exception {
        LicenseActivity activity = open(new Intent());
        // Action 7 has no server to reach and must end with the connection error after the
        // background wait.
        new LicenseActionTask(activity, 7).invoke();
        awaitIdle(activity);
        assertTrue(activity.messageIsError);
        assertEquals("Keine Verbindung zum Lizenz-Server. Bitte Internetverbindung prüfen.", activity.message);
    }

    @Test
    public void removeAsksFirstThenReportsTheServerAnswer() throws Exception {
        LicenseActivity activity = open(new Intent());
        // Action 11 first asks for confirmation; only the positive button runs the removal, and
        // only the error flag of the answer is checked.
        new LicenseActionTask(activity, 11).invoke();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        awaitIdle(activity);
        assertTrue(activity.messageIsError);
    }

    @Test
    public void opensAccountAndShopPages() {
        LicenseActivity activity = open(new Intent());
        // Actions 6 and 5 each start a view intent. getNextStartedActivity takes them in order:
        // first the account URL, then the base URL with a trailing slash.
        new LicenseActionTask(activity, 6).invoke();
        assertEquals(Account.INSTANCE.getAccountUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
        new LicenseActionTask(activity, 5).invoke();
        assertEquals(Account.INSTANCE.getBaseUrl() + "/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
