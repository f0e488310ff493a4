package de.garlavia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kotlin.text.Regex;

import unnamed.Converter;
import unnamed.DashcamUtils;
import unnamed.LanguageManager;
import unnamed.Strings;

/**
 * Plain stand-in of the dashcam foreground service (src/outside/java/de/garlavia/app/DashcamService.java,
 * which records with CameraX, not in this build): it keeps the running state and the notification
 * with its Stopp action; it records nothing.
 */
public final class DashcamService extends Service {
    /** Accepts strings of exactly two or three digits. */
    public static final Regex digitsPattern = new Regex("^\\d{2,3}$");
    public static volatile boolean dashcamRunning = false;
    public static volatile Converter activeInstance = null;
    public boolean started;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LanguageManager.initLanguage(this);
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm.getNotificationChannel("dashcam") == null) {
            NotificationChannel channel = new NotificationChannel("dashcam", Strings.translate("Dashcam"), 2);
            channel.setDescription(Strings.translate("Zeigt an, dass die Dashcam aufnimmt"));
            channel.setShowBadge(false);
            nm.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("de.garlavia.app.DASHCAM_STOP".equals(intent != null ? intent.getAction() : null)) {
            stopSelf();
            return 2;
        } else if (started) {
            return 1;
        } else if (!DashcamUtils.hasCameraPermission(this)) {
            stopSelf();
            return 2;
        }
        try {
            startForeground(4712, DashcamUtils.createNotification(this));
        } catch (Exception e) {
            stopSelf();
            return 2;
        }
        started = true;
        dashcamRunning = true;
        return 1;
    }

    @Override
    public void onDestroy() {
        dashcamRunning = false;
        super.onDestroy();
    }
}
