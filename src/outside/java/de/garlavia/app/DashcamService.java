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

import unnamed.AnalysisConfig;
import unnamed.AnalyzerWrapper;
import unnamed.ArrayUtils2;
import unnamed.CameraContext;
import unnamed.CameraInitializer;
import unnamed.CameraProvider;
import unnamed.CollectionUtils3;
import unnamed.Converter;
import unnamed.DashcamState;
import unnamed.DashcamUtils;
import unnamed.DialogUtils;
import unnamed.DispatchExecutor2;
import unnamed.DispatchExecutors;
import unnamed.ExtensionFilter;
import unnamed.FileOptions;
import unnamed.FrameAnalysis;
import unnamed.FrameAnalyzer;
import unnamed.FutureFactory;
import unnamed.Futures;
import unnamed.Intrinsics;
import unnamed.LanguageManager;
import unnamed.LengthComparator;
import unnamed.Lifecycle;
import unnamed.LifecycleOwner;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.ListenableFuture;
import unnamed.MainActivityCallbacks;
import unnamed.MainExecutorKt;
import unnamed.Mapper;
import unnamed.MathUtils;
import unnamed.NodeInfoCompat;
import unnamed.Options;
import unnamed.OptionsBuilder;
import unnamed.OutputConfigValidator;
import unnamed.OutputWrapper;
import unnamed.PendingRecording;
import unnamed.PermissionChecker;
import unnamed.ProviderFuture;
import unnamed.RecordingListener;
import unnamed.RecordingSession;
import unnamed.RecordingSource;
import unnamed.RecordingSourceProvider;
import unnamed.ResultRunnable;
import unnamed.ServiceCompat;
import unnamed.ServiceTask;
import unnamed.SetUtils;
import unnamed.Strings;
import unnamed.TaskExecutor;
import unnamed.TaskWrapper;

/**
 * Foreground service that records back-to-back video segments into the dashcam directory and
 * deletes recordings once their total size exceeds the cap. It is its own LifecycleOwner, so the
 * lifecycle follows onCreate and onDestroy.
 */
public final class DashcamService extends Service implements LifecycleOwner {
    /**
     * Accepts strings of exactly two or three digits.
     */
    public static final DashcamState digitsPattern = new DashcamState("^\\d{2,3}$");
    public static final Set allowedSpeeds = SetUtils.setOf(new Integer[]{5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130});
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public CameraContext recorder;
    public RecordingSourceProvider recordingSource;
    public RecordingSession recordingSession;
    /**
     * 3 minutes (3 × 60000 ms). This matches the default of the dashcamSegmentMin setting read in
     * onStartCommand.
     */
    public long segmentDurationMs = 180000L;
    /**
     * 4096 MB × 1024 × 1024 = 4294967296 bytes. This is beyond int range, so the value must stay a
     * long.
     */
    public long capBytes = 4294967296L;
    public boolean started;
    public boolean audioEnabled;
    /**
     * Counts failed segment starts. When it reaches 3 the service stops itself.
     */
    public int failureCount;
    public boolean destroyed;
    /**
     * Static and volatile so code outside this service's thread can read the current state.
     */
    public static volatile boolean dashcamRunning = false;
    public static volatile Converter activeInstance = null;

    // Sets up frame analysis that runs on the background executor.
    public final FrameAnalysis buildFrameAnalysis() {
        final OptionsBuilder builder = new OptionsBuilder(2);
        builder.mutableOptions.insert(AnalysisConfig.BACKPRESSURE_STRATEGY, 0);
        final AnalysisConfig config = new AnalysisConfig(Options.from(builder.mutableOptions));
        OutputConfigValidator.validate(config);
        final FrameAnalysis analysis = new FrameAnalysis(config);
        final ExecutorService executor = this.backgroundExecutor;
        final FrameAnalyzer analyzer = new FrameAnalyzer();
        // The analyzer and its executor are swapped under both locks so they always change
        // together. notifyActive fires only when no analyzer was subscribed before.
        synchronized (analysis.analysisLock) {
            final AnalyzerWrapper wrapper = analysis.analyzerWrapper;
            final TaskWrapper wrappedAnalyzer = new TaskWrapper(10, analyzer);
            synchronized (wrapper.analyzerLock) {
                wrapper.analyzer = wrappedAnalyzer;
                wrapper.executor = executor;
            }
            if (analysis.subscribedAnalyzer == null) {
                analysis.notifyActive();
            }
            analysis.subscribedAnalyzer = analyzer;
        }
        return analysis;
    }

    /**
     * Sums the size of every recording and then deletes files in reversed sort order until the
     * total is no more than capBytes. A file that fails to delete keeps its size in the total, so
     * the loop moves on to the next one. Returns without deleting anything when the directory
     * cannot be listed.
     */
    public final void trimOldRecordings() {
        final long cap = this.capBytes;
        final File directory = DashcamUtils.getDashcamDir(this);
        final File[] contents = directory.listFiles(new ExtensionFilter(1));
        if (contents == null) {
            return;
        }
        final List sortedFiles = ArrayUtils2.sort(contents, new LengthComparator(6));
        long total = 0L;
        final Iterator iterator = sortedFiles.iterator();
        while (iterator.hasNext()) {
            total += ((File) iterator.next()).length();
        }
        // Delete files in this order until the total size is within the cap.
        final List<File> deletionOrder = (List<File>) CollectionUtils3.reversedList(sortedFiles);
        for (final File file : deletionOrder) {
            if (total > cap) {
                final long size = file.length();
                if (file.delete()) {
                    total -= size;
                }
            }
            else {
                return;
            }
        }
    }

    /**
     * Starts one recording segment and schedules the next step. It does nothing after onDestroy or
     * before the recording source is ready. Trimming runs before the new file is created, so the
     * cap only weighs existing recordings.
     */
    public final void startSegment() {
        final Handler handler = this.mainHandler;
        if (this.destroyed) {
            return;
        }
        final RecordingSourceProvider source = this.recordingSource;
        if (source == null) {
            return;
        }
        final File dir = DashcamUtils.getDashcamDir(this);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.trimOldRecordings();
        // Locale.US keeps the digits ASCII whatever the device language. With one-second
        // resolution, two segments started in the same second would get the same name.
        final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File file = new File(dir, DialogUtils.formatName("dashcam_", timestamp, ".mp4"));
        final long zero = 0L;
        final String missingProperties = "";
        if (!missingProperties.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missingProperties));
        }
        final FileOptions outputOptions = new FileOptions(zero, zero, file);
        final OutputWrapper outputWrapper = new OutputWrapper(outputOptions);
        try {
            final PendingRecording pending = new PendingRecording(this, (RecordingSource) source.createSource(), outputWrapper);
            if (this.audioEnabled) {
                try {
                    pending.enableAudio();
                } catch (final SecurityException ee) {
                    // recording continues without audio
                }
            }
            // Listener callbacks run on the main thread. Before API 28 this is done by wrapping a
            // main-looper Handler.
            final Executor mainExecutor = ((Build.VERSION.SDK_INT >= 28) ? MainExecutorKt.getMainExecutor(this) : new DispatchExecutor2(new Handler(this.getMainLooper()), 0));
            final RecordingSession newSession = pending.start(mainExecutor, new RecordingListener(1, this));
            this.recordingSession = newSession;
            // Clearing every pending callback first leaves exactly one scheduled task, due after
            // segmentDurationMs.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ServiceTask(this, 0), this.segmentDurationMs);
        } catch (final Exception e) {
            // On the first and second failure, another attempt is posted 2 s later. The third
            // failure ends the service.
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
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LanguageManager.initLanguage(this);
        final LifecycleRegistry registry = this.lifecycleRegistry;
        registry.enforceMainThreadIfNeeded("setCurrentState");
        registry.moveToState(LifecycleState.CREATED);
        final NotificationManager nm = this.getSystemService(NotificationManager.class);
        // The channel is created only once. Importance 2 is IMPORTANCE_LOW, so the notification
        // does not make a sound.
        if (nm.getNotificationChannel("dashcam") == null) {
            final NotificationChannel channel = new NotificationChannel("dashcam", Strings.translate("Dashcam"), 2);
            channel.setDescription(Strings.translate("Zeigt an, dass die Dashcam aufnimmt"));
            channel.setShowBadge(false);
            nm.createNotificationChannel(channel);
        }
    }

    @Override
    public final void onDestroy() {
        // Set first so that a startSegment still queued returns at once instead of opening a new
        // recording.
        this.destroyed = true;
        DashcamService.dashcamRunning = false;
        // Pending tasks are removed before the session closes, so no new segment is scheduled
        // during teardown.
        this.mainHandler.removeCallbacksAndMessages(null);
        try {
            final RecordingSession session = this.recordingSession;
            // Errors are swallowed so the rest of the teardown (camera release, lifecycle,
            // executor) still runs.
            if (session != null) session.close();
        } catch (final Exception e) {
        }
        this.recordingSession = null;
        try {
            final CameraContext rec = this.recorder;
            if (rec != null) rec.release();
        } catch (final Exception e) {
        }
        final LifecycleRegistry registry = this.lifecycleRegistry;
        registry.enforceMainThreadIfNeeded("setCurrentState");
        registry.moveToState(LifecycleState.DESTROYED);
        this.backgroundExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "de.garlavia.app.DASHCAM_STOP")) {
            this.stopSelf();
            return 2;
        } else if (this.started) {
            return 1;
        } else if (!DashcamUtils.hasCameraPermission(this)) {
            this.stopSelf();
            return 2;
        } else {
            final SharedPreferences p = this.getSharedPreferences("settings", 0);
            // The setting is in minutes, clamped to 1–10. For example, 3 becomes 180000 ms. The
            // long cast comes before the multiply.
            this.segmentDurationMs = (long)MathUtils.clamp(p.getInt("dashcamSegmentMin", 3), 1, 10) * 60000;
            // Minimum 256 MB. The long cast comes before multiplying, so the default 4096 MB gives
            // 4294967296 without int overflow.
            this.capBytes = (long)Math.max(256, p.getInt("dashcamCapMb", 4096)) * 1024 * 1024;
            // Audio needs both the setting and a granted RECORD_AUDIO permission (0 =
            // PERMISSION_GRANTED).
            this.audioEnabled = (p.getBoolean("dashcamAudio", false) && PermissionChecker.check(this, "android.permission.RECORD_AUDIO") == 0);
            final boolean audioOn = this.audioEnabled;
            int fgType = 0;
            if (Build.VERSION.SDK_INT >= 29) {
                // 64 is the camera foreground type; 128 adds the microphone type only when audio
                // will be recorded.
                fgType = 64;
                if (audioOn) fgType |= 128;
            }
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    ServiceCompat.startForegroundCompat(this, DashcamUtils.buildDashcamNotification(this), fgType);
                } else {
                    this.startForeground(4712, DashcamUtils.buildDashcamNotification(this));
                }
            } catch (final Exception e) {
                this.stopSelf();
                return 2;
            }
            this.started = true;
            DashcamService.dashcamRunning = true;
            final CameraContext holder = CameraContext.INSTANCE;
            ProviderFuture future;
            // The camera provider future is shared through the singleton and created at most once,
            // under its lock.
            synchronized (holder.lock) {
                future = holder.providerFuture;
                if (future == null) {
                    final CameraProvider cameraProvider = new CameraProvider(this);
                    future = FutureFactory.create(new MainActivityCallbacks(holder, 8, cameraProvider));
                    holder.providerFuture = future;
                }
            }
            final Mapper provider = new CameraInitializer(1, this)::apply;
            final TaskExecutor executor = DispatchExecutors.defaultExecutor();
            final ListenableFuture prepared = Futures.transform(future, new NodeInfoCompat(26, provider), executor);
            // The listener runs on the main thread once the provider is ready.
            prepared.addListener(new ResultRunnable(this, 15, prepared), (Build.VERSION.SDK_INT >= 28 ? MainExecutorKt.getMainExecutor(this) : new DispatchExecutor2(new Handler(this.getMainLooper()), 0)));
            return 1;
        }
    }
}
