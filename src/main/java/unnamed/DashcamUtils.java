/*
 * Builds the ongoing notification for DashcamService and manages the folder its recordings go to.
 * createNotification links a tap on the notification back to MainActivity and adds a Stop action
 * aimed at the service. getDashcamDir is where the folder is resolved; listRecordings narrows it
 * to .mp4 files sorted by modification time, and getRecordingsSize sums over that list.
 * startDashcam checks camera permission and the service's static running flag before asking for a
 * foreground start.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.garlavia.app.DashcamService;
import de.garlavia.app.MainActivity;
import de.garlavia.app.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class DashcamUtils {
    public static final Notification createNotification(DashcamService dashcamService) {
        PendingIntent activity = PendingIntent.getActivity(dashcamService, 0,
                new Intent(dashcamService, (Class<?>) MainActivity.class).addFlags(536870912), 201326592);
        // The Stop action only delivers an intent carrying the DASHCAM_STOP action to
        // DashcamService, so stopping depends on the service handling that action.
        PendingIntent service = PendingIntent.getService(dashcamService, 1,
                new Intent(dashcamService, (Class<?>) DashcamService.class).setAction("de.garlavia.app.DASHCAM_STOP"), 201326592);
        NotificationCompat.Builder orderNotificationBuilder = new NotificationCompat.Builder(dashcamService, "dashcam");
        orderNotificationBuilder.setSmallIcon(R.drawable.ic_dashcam);
        orderNotificationBuilder.setContentTitle(Strings.translate("Dashcam aktiv"));
        orderNotificationBuilder.setContentText(Strings.translate("Die Fahrt wird aufgezeichnet"));
        // Ongoing keeps the user from swiping the notification away, and only-alert-once keeps a
        // rebuilt copy under the same id from alerting again.
        orderNotificationBuilder.setOngoing(true);
        orderNotificationBuilder.setOnlyAlertOnce(true);
        orderNotificationBuilder.setContentIntent(activity);
        orderNotificationBuilder.addAction(0, Strings.translate("Stopp"), service);
        orderNotificationBuilder.setPriority(-1);
        Notification notification = orderNotificationBuilder.build();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    public static List listRecordings(Context context) {
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list; otherwise files sort oldest first, so files modified at 100 and 50 come out as 50,
        // 100.
        File[] files = getDashcamDir(context).listFiles(file -> file.getName().endsWith(".mp4"));
        if (files != null) {
            return kotlin.collections.ArraysKt.sortedWith(files, java.util.Comparator.comparingLong(File::lastModified));
        }
        return kotlin.collections.CollectionsKt.emptyList();
    }

    public static File getDashcamDir(Context context) {
        // When external storage is unavailable the folder sits under internal storage instead;
        // neither path creates the folder here.
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        return new File(externalFilesDir, "dashcam");
    }

    public static boolean hasCameraPermission(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        return ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == 0;
    }

    public static void startDashcam(MainActivity mainActivity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainActivity, "ctx");
        // Returns quietly without permission or while dashcamRunning is set, and start failures
        // are swallowed, so callers get no result either way.
        if (!hasCameraPermission(mainActivity) || DashcamService.dashcamRunning) {
            return;
        }
        try {
            ContextCompat.startForegroundService(mainActivity, new Intent(mainActivity, (Class<?>) DashcamService.class));
        } catch (Exception ignored) {
        }
    }

    public static long getRecordingsSize(BaseActivity baseActivity) {
        Iterator it = listRecordings(baseActivity).iterator();
        long totalLength = 0;
        while (it.hasNext()) {
            totalLength += ((File) it.next()).length();
        }
        return totalLength;
    }
}
