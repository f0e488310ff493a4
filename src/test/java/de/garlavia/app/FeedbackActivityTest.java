/*
 * Runs FeedbackActivity under Robolectric against a StubServer, reached through the address in
 * Account's cached LicenseConfig. Each test sets that config before it runs and clears it
 * afterwards. sendIdea builds the screen, taps the idea category by its label, types a message,
 * presses send and polls until submitting is false. The tests then check the toast, whether the
 * screen finishes and what FeedbackStub recorded. The screenshot test feeds a PNG back through the
 * picker's activity result.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garlavia.stubs.DispatchServerStub;
import de.garlavia.stubs.FeedbackStub;
import de.garlavia.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.Account;
import unnamed.LicenseConfig;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Replaced per test; its baseUrl() is what the cached config points at.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Points only the licence server address (and with it the feedback beside it) at the stand-in; the
        // hidden key material stays empty.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl(), "", ""));
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so the Account.INSTANCE singleton keeps no address from
        // this test into the next.
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; returns
     * null when there is none, so a caller's performClick would then throw NullPointerException.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static FeedbackActivity sendIdea(String text) throws Exception {
        // setup() runs create, start and resume, so the views and their click listeners exist.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        find(activity.getWindow().getDecorView(), "\ud83d\udca1 Idee").performClick();
        // Confirms the tap selected the category, so the later check of the sent "kind" rests on
        // this tap.
        assertEquals("idee", activity.selectedCategory);
        activity.messageInput.setText(text);
        activity.sendButton.performClick();
        // Sending ends asynchronously; the activity is returned whether the send succeeded or was
        // refused, and the callers check which.
        waitUntil(() -> !activity.submitting);
        return activity;
    }

    @Test
    public void sentFeedbackArrivesAtItsStandIn() throws Exception {
        FeedbackActivity activity = sendIdea("Bitte eine Nachtansicht für die Karte");

        assertEquals("Danke! Deine Nachricht ist angekommen.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // FeedbackStub keeps what it received in order; the first entry's "kind" and "text" must
        // match the category and message.
        JSONObject sent = FeedbackStub.current().received().get(0);
        assertEquals("idee", sent.getString("kind"));
        assertEquals("Bitte eine Nachtansicht für die Karte", sent.getString("text"));
    }

    @Test
    public void aRefusedFeedbackShowsTheServersReasonAndCanBeSentAgain() throws Exception {
        // A server that refuses: below the dispatch stand-in's address feedback.php needs access.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl() + DispatchServerStub.PATH, "", ""));
        // Same send as the success test; only the configured address differs.
        FeedbackActivity activity = sendIdea("Bitte eine Nachtansicht für die Karte");

        assertEquals("Zugang abgelehnt", ShadowToast.getTextOfLatestToast());
        // The button text back at "Absenden" and the unfinished activity show the screen is ready
        // to send again; FeedbackStub must have received nothing.
        assertEquals("Absenden", activity.sendButton.getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(FeedbackStub.current().received().isEmpty());
    }

    @Test
    public void attachedScreenshotIsShownAndCanBeRemoved() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The first tap on the screenshot button starts a picker for a result; the test answers
        // that request itself.
        activity.screenshotButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A 40×30 PNG in the cache dir, returned as a file Uri in the result just as a real pick
        // would be.
        File picked = new File(activity.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image is read after the result arrives, not within receiveResult, so the test
        // polls for the bytes.
        waitUntil(() -> activity.screenshotBytes != null);

        assertNotNull(activity.screenshotBytes);
        assertEquals(View.VISIBLE, activity.previewImage.getVisibility());
        assertEquals("✕ Screenshot entfernen", activity.screenshotButton.getText().toString());

        // A second tap on the same button removes the image; this happens synchronously, so there
        // is no wait before the checks.
        activity.screenshotButton.performClick();
        assertNull(activity.screenshotBytes);
        assertEquals(View.GONE, activity.previewImage.getVisibility());
    }
}
