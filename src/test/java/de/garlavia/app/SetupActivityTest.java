package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ActivityActionHandler;
import unnamed.ScanResult;
import unnamed.SetupStep;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void walksFromConnectToTheMapAndRemembersSetupDone() {
        Intent intent = new Intent().putExtra("start_step", "CONNECT");
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        assertEquals(SetupStep.CONNECT, activity.step);
        assertEquals("Lizenzsystem nicht aktiv", ((TextView) activity.content.getChildAt(1)).getText().toString());
        activity.content.getChildAt(3).performClick();
        assertEquals(SetupStep.TRACKING, activity.step);
        activity.content.getChildAt(1).performClick();
        assertTrue(activity.getSharedPreferences("settings", 0).getBoolean("setupDone", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedLicenceLinkOpensTheLicenceScreen() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        new ActivityActionHandler(5, activity).convert(new ScanResult("https://garlavia.de/aktivieren?k=ABCD-EFGH-JKLM-NPQR"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(SetupStep.LANG, activity.step);
    }
}
