package de.garlavia.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DashcamUtils;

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
}
