/*
 * Runs a foreground dashcam that records video in back-to-back segments into the dashcam directory
 * and keeps that directory under a size cap. onStartCommand reads the settings, enters the
 * foreground and requests the CameraX camera provider, handing the future to a ServiceTask
 * listener on the main executor. startSegment trims old files, starts one timestamped .mp4 and
 * posts a ServiceTask after segmentDurationMs, or a retry 2 s later on failure. onDestroy sets
 * destroyed, clears the main handler queue, closes the recording and unbinds the camera, so any
 * later startSegment call returns at once.
 */
package de.garlavia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;

import unnamed.Converter;
import unnamed.FrameAnalyzer;
import unnamed.DashcamUtils;
import unnamed.LanguageManager;
import unnamed.ServiceTask;
import unnamed.Strings;

/**
 * As a LifecycleOwner the service can be passed to ProcessCameraProvider when binding use cases;
 * its state is set by hand to CREATED in onCreate and DESTROYED in onDestroy.
 */
public final class DashcamService extends Service implements LifecycleOwner {
    /**
     * Matches a whole string of exactly two or three digits, such as "50" or "130" but not "5" or
     * "1300".
     */
    public static final Regex digitsPattern = new Regex("^\\d{2,3}$");
    /**
     * Fourteen values: 5 and 10, then every multiple of 10 from 20 to 130.
     */
    public static final Set allowedSpeeds = SetsKt.setOf(new Integer[]{5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130});
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so frame analysis runs one frame at a time; it is shut down in onDestroy.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public ProcessCameraProvider recorder;
    public VideoCapture<Recorder> recordingSource;
    public Recording recordingSession;
    /**
     * Default of 3 minutes; onStartCommand replaces it from the settings before any segment
     * starts.
     */
    public long segmentDurationMs = 180000L;
    /**
     * Default of 4096 MiB (4 GiB), likewise replaced in onStartCommand.
     */
    public long capBytes = 4294967296L;
    /**
     * Set once the service is in the foreground, so later start commands skip setup.
     */
    public boolean started;
    public boolean audioEnabled;
    /**
     * Counts consecutive failed segment starts. When it reaches 3 the service stops itself.
     */
    public int failureCount;
    public boolean destroyed;
    /**
     * Volatile because other threads may read it; it is true only between a successful start and
     * onDestroy.
     */
    public static volatile boolean dashcamRunning = false;
    public static volatile Converter speedLimitListener = null;

    // Sets up frame analysis that runs on the background executor.
    public final ImageAnalysis buildFrameAnalysis() {
        // Strategy 0 keeps only the latest frame, dropping older ones while the analyzer is busy.
        final ImageAnalysis analysis = new ImageAnalysis.Builder().setBackpressureStrategy(0).build();
        final ExecutorService executor = this.backgroundExecutor;
        final FrameAnalyzer analyzer = new FrameAnalyzer();
        analysis.setAnalyzer(executor, analyzer);
        return analysis;
    }

    public final void trimOldRecordings() {
        final long cap = this.capBytes;
        final File directory = DashcamUtils.getDashcamDir(this);
        final File[] contents = directory.listFiles(file -> file.getName().endsWith(".mp4"));
        // listFiles returns null when the directory is missing or cannot be read; nothing is
        // trimmed then.
        if (contents == null) {
            return;
        }
        // Newest first, so the reversed order below deletes the oldest recordings first.
        final List sortedFiles = ArraysKt.sortedWith(contents, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Example: files of 1, 2 and 3 GiB, oldest first, total 6 GiB against a 4 GiB cap;
        // deleting the 1 GiB file leaves 5, deleting the 2 GiB file leaves 3, and the loop returns
        // at the 3 GiB file.
        long total = 0L;
        final Iterator iterator = sortedFiles.iterator();
        while (iterator.hasNext()) {
            total += ((File) iterator.next()).length();
        }
        // Delete files in this order until the total size is within the cap.
        final List<File> deletionOrder = (List<File>) CollectionsKt.reversed(sortedFiles);
        for (final File file : deletionOrder) {
            if (total > cap) {
                final long size = file.length();
                // A file that fails to delete keeps its size in the total, and the loop moves on
                // to the next older-to-newer file.
                if (file.delete()) {
                    total -= size;
                }
            }
            else {
                return;
            }
        }
    }

    public final void startSegment() {
        final Handler handler = this.mainHandler;
        // After onDestroy a delayed task may still call in; this guard stops it from starting a
        // recording.
        if (this.destroyed) {
            return;
        }
        final VideoCapture<Recorder> source = this.recordingSource;
        // Null until the camera has been set up, so a call before then does nothing.
        if (source == null) {
            return;
        }
        final File dir = DashcamUtils.getDashcamDir(this);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Trimming runs before the new file exists, so the cap applies to finished segments only.
        this.trimOldRecordings();
        // Second-resolution timestamp, e.g. dashcam_20240101_120000.mp4; Locale.US keeps the
        // digits ASCII.
        final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File file = new File(dir, "dashcam_" + timestamp + ".mp4");
        final long zero = 0L;
        final String missingProperties = "";
        if (!missingProperties.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missingProperties));
        }
        final FileOutputOptions outputOptions = new FileOutputOptions.Builder(file).setFileSizeLimit(zero).setDurationLimitMillis(zero).build();
        try {
            final PendingRecording pending = new PendingRecording(this, source.getOutput(), outputOptions);
            if (this.audioEnabled) {
                try {
                    pending.withAudioEnabled();
                } catch (final SecurityException ee) {
                    // recording continues without audio
                }
            }
            final Executor mainExecutor = ContextCompat.getMainExecutor(this);
            final Recording newSession = pending.start(mainExecutor, event -> { });
            this.recordingSession = newSession;
            this.failureCount = 0;
            // Clears every pending message on the main handler, including any pending retry, so
            // only one next-segment task is queued.
            handler.removeCallbacksAndMessages(null);
            // The next ServiceTask fires after the configured segment length, e.g. 180000 ms for 3
            // minutes.
            handler.postDelayed(new ServiceTask(this, 0), this.segmentDurationMs);
        } catch (final Exception e) {
            // On the first and second failure, another attempt is posted 2 s later. The third
            // failure in a row ends the service.
            this.failureCount += 1;
            if (this.failureCount >= 3) {
                this.stopSelf();
            } else {
                handler.postDelayed(new ServiceTask(this, 1), 2000);
            }
        }
    }

    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LanguageManager.initLanguage(this);
        final LifecycleRegistry registry = this.lifecycleRegistry;
        registry.setCurrentState(Lifecycle.State.CREATED);
        final NotificationManager nm = this.getSystemService(NotificationManager.class);
        // The channel is created only once; an existing one keeps its settings.
        if (nm.getNotificationChannel("dashcam") == null) {
            // Importance 2 is low, so the ongoing recording notice makes no sound.
            final NotificationChannel channel = new NotificationChannel("dashcam", Strings.translate("Dashcam"), 2);
            channel.setDescription(Strings.translate("Zeigt an, dass die Dashcam aufnimmt"));
            channel.setShowBadge(false);
            nm.createNotificationChannel(channel);
        }
    }

    @Override
    public final void onDestroy() {
        // Set first so any startSegment call from a task still running sees the service as gone.
        this.destroyed = true;
        DashcamService.dashcamRunning = false;
        this.mainHandler.removeCallbacksAndMessages(null);
        // Each teardown step swallows its own exception so the remaining steps still run.
        try {
            final Recording session = this.recordingSession;
            if (session != null) session.close();
        } catch (final Exception e) {
        }
        this.recordingSession = null;
        try {
            final ProcessCameraProvider rec = this.recorder;
            if (rec != null) rec.unbindAll();
        } catch (final Exception e) {
        }
        final LifecycleRegistry registry = this.lifecycleRegistry;
        registry.setCurrentState(Lifecycle.State.DESTROYED);
        this.backgroundExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent, as delivered on a sticky restart, counts as not a stop request.
        if ("de.garlavia.app.DASHCAM_STOP".equals(intent != null ? intent.getAction() : null)) {
            this.stopSelf();
            // Returning 2 (not sticky) keeps the system from restarting a service that stopped
            // itself.
            return 2;
        } else if (this.started) {
            return 1;
        } else if (!DashcamUtils.hasCameraPermission(this)) {
            this.stopSelf();
            return 2;
        } else {
            final SharedPreferences p = this.getSharedPreferences("settings", 0);
            // Minutes are clamped to 1..10 before conversion; e.g. a stored 15 gives 10 × 60000 =
            // 600000 ms, and the default 3 gives 180000 ms.
            this.segmentDurationMs = (long)Math.min(Math.max(p.getInt("dashcamSegmentMin", 3), 1), 10) * 60000;
            // The cast to long happens before the multiplication, so 4096 MiB becomes 4294967296
            // without int overflow; values below 256 are raised to 256 MiB.
            this.capBytes = (long)Math.max(256, p.getInt("dashcamCapMb", 4096)) * 1024 * 1024;
            // Audio is on only if the setting asks for it and RECORD_AUDIO is granted.
            this.audioEnabled = (p.getBoolean("dashcamAudio", false) && PermissionChecker.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0);
            final boolean audioOn = this.audioEnabled;
            int fgType = 0;
            if (Build.VERSION.SDK_INT >= 29) {
                // Type 64 is the camera foreground type; 128 adds microphone when audio is
                // recorded.
                fgType = 64;
                if (audioOn) fgType |= 128;
            }
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    ServiceCompat.startForeground(this, 4712, DashcamUtils.createNotification(this), fgType);
                } else {
                    this.startForeground(4712, DashcamUtils.createNotification(this));
                }
            } catch (final Exception e) {
                this.stopSelf();
                return 2;
            }
            this.started = true;
            DashcamService.dashcamRunning = true;
            // The camera provider future is shared through the CameraX singleton.
            final ListenableFuture<ProcessCameraProvider> prepared = ProcessCameraProvider.getInstance(this);
            // The ServiceTask with code 15 receives the future and runs on the main thread when
            // the provider is ready.
            prepared.addListener(new ServiceTask(this, 15, prepared), ContextCompat.getMainExecutor(this));
            return 1;
        }
    }
}
