package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.TextView;

import com.google.mlkit.vision.text.Text;

import de.garlavia.stubs.StubServer;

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

@RunWith(RobolectricTestRunner.class)
public class DashcamTest {

    @Test
    public void startWithoutACameraEndsTheDashcamWithoutRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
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
        assertTrue(DashcamUtils.listRecordings(service).isEmpty());
    }

    @Test
    public void aSpeedLimitTheDashcamConfirmsIsShownOnTheMap() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        analysis.join();
        ShadowLooper.idleMainLooper();
        server.stop();

        assertEquals("Tempolimit 80 km/h", ((TextView) main.actionRow.getChildAt(0)).getText().toString());
    }
}
