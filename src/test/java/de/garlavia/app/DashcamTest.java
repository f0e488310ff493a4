/*
 * Tests the dashcam at three points: the recordings screen, the recording service started without
 * a camera, and a speed-limit sign read from text recognition and shown on the map screen. The
 * recordings test writes files into the dashcam directory and reaches the list through the main
 * menu and its Dashcam tile. The service test polls until the service stops itself. The sign test
 * feeds recognised text to the detection callback on its own thread, then idles the main looper so
 * the posted result reaches the map screen.
 */
package de.garlavia.app;

import static de.garlavia.app.MainScreenTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.mlkit.vision.text.Text;

import de.garlavia.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BestDetectionCallback;
import unnamed.DashcamUtils;
import unnamed.DetectionTracker;

/** The dashcam: its service without a camera and the recordings screen. */
@RunWith(RobolectricTestRunner.class)
public class DashcamTest {

    @Test
    public void theRecordingsScreenListsOnlyTheRecordingsOldestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = DashcamUtils.getDashcamDir(app);
        dir.mkdirs();
        // The notiz.txt file is there to be left out; only the mp4 files count as recordings.
        String[] names = {"dashcam_0900.mp4", "dashcam_0800.mp4", "notiz.txt"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            // Each file is 2 × 1024 × 1024 bytes, which the list shows as "2 MB".
            Files.write(file.toPath(), new byte[2 * 1024 * 1024]);
            // Only index 0, dashcam_0900, gets 60 s added to its modification time, so
            // dashcam_0800 is older and listed first.
            file.setLastModified(1_700_000_000_000L + (i == 0 ? 60_000 : 0));
        }
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app")).setup().get();
        main.openMainMenu();
        // The main menu is started for a result, so its intent is taken from the main activity's
        // shadow to build the menu.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        View tile = find(menu.getWindow().getDecorView(), "Dashcam");
        tile.performClick();
        ShadowLooper.idleMainLooper();
        DashcamActivity recordings = Robolectric.buildActivity(DashcamActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        ListAdapter list = recordings.list.getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("dashcam_0800.mp4 · 2 MB", list.getItem(0));
        assertEquals("dashcam_0900.mp4 · 2 MB", list.getItem(1));
    }

    @Test
    public void startWithoutACameraEndsTheDashcamWithoutRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // Camera permission is granted, so the stop comes from the missing camera rather than from
        // a permission check.
        ServiceController<DashcamService> controller = Robolectric.buildService(DashcamService.class, new Intent()).create().startCommand(0, 1);
        DashcamService service = controller.get();
        assertTrue(DashcamService.dashcamRunning);

        // CameraX starts on its own threads; the provider's listener then runs on the main thread.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(DashcamService.dashcamRunning);
        // After destroy the running flag is cleared and no recording file has been left behind.
        assertTrue(DashcamUtils.listRecordings(service).isEmpty());
    }

    @Test
    public void aSpeedLimitTheDashcamConfirmsIsShownOnTheMap() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 22nd main button is clicked before any frame is read, so the map screen is on show
        // when the sign is confirmed.
        main.mainButtons.get(21).performClick();

        // Three frames with a tall "80" on the frame analysis thread confirm the sign.
        Rect box = new Rect(0, 0, 60, 60);
        Text frame = new Text("80", List.of(new Text.TextBlock("80", box, List.of(new Text.Line("80", box, List.of(new Text.Element("80", box)))))));
        BestDetectionCallback reader = new BestDetectionCallback(new DetectionTracker(), 500);
        Thread analysis = new Thread(() -> {
            for (int i = 0; i < 3; i++) {
                reader.convert(frame);
            }
        });
        analysis.start();
        // Joining before idling makes sure every result the analysis thread posted is queued when
        // the main looper runs.
        analysis.join();
        ShadowLooper.idleMainLooper();
        server.stop();

        assertEquals("Tempolimit 80 km/h", ((TextView) main.actionRow.getChildAt(0)).getText().toString());
    }
}
