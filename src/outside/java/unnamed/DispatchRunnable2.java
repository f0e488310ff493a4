/*
 * Runnable that performs one of many unrelated deferred actions on a single target object. The
 * action is chosen by the integer type given at construction, and each branch casts target to the
 * class it expects. A type and target that don't match fail with ClassCastException only when
 * run() executes. Most branches make a single call, while the font, recorder, lifecycle and Vosk
 * branches carry their own locking, tracing or error reporting.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import de.garlavia.app.SettingsActivity;

import java.io.File;
import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;

import org.maplibre.android.maps.MapView;
import org.vosk.LibVosk;
import org.vosk.LogLevel;
import org.vosk.Model;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Selects the branch in run(). Codes 0 to 22, 24 and 25 have their own branch; 23 and any
     * other value fall to the default, which stops a Stoppable.
     */
    public final int type;
    public final Object target;

    public DispatchRunnable2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // The released flag is set before close() runs, so it is already true during
                // closing.
                SurfaceRendererOwner owner = (SurfaceRendererOwner) target;
                owner.released = true;
                owner.close();
                return;
            case 1:
                // Cancels every listener in the owner's registry; a null registry means there is
                // nothing to cancel.
                AbstractMap listeners = ((ListenerRegistry) ((ListenerOwner) target).listeners);
                if (listeners != null) {
                    for (Object listener : listeners.values()) {
                        ((Listener) listener).cancel();
                    }
                }
                return;
            case 2:
                ((ReloadTask) target).execute();
                return;
            case 3:
                // Fetches the emoji font, builds its metadata and reports the outcome to the callback.
                FontRequestWorker worker = (FontRequestWorker) target;
                // Returns before any work when the callback is already gone; the check runs under
                // the same lock that guards callback.
                synchronized (worker.lock) {
                    if (worker.callback == null) {
                        return;
                    }
                }
                try {
                    FontFetchResult result2 = worker.requestFont();
                    int resultCode = result2.statusCode;
                    if (resultCode == 2) {
                        synchronized (worker.lock) {
                        }
                    }
                    // Any non-zero status, for example 2, becomes a RuntimeException whose message
                    // carries the code, and the outer catch passes it to onFailed.
                    if (resultCode != 0) {
                        StringBuilder sb = new StringBuilder("fetchFonts result is not OK. (");
                        sb.append(resultCode);
                        sb.append(")");
                        throw new RuntimeException(sb.toString());
                    }
                    ServiceHolder metadataRepo;
                    try {
                        int sectionId = EmojiTrace.sectionId;
                        // Each beginSection is matched by exactly one endSection on both the
                        // normal path and the exception path, so the outer and inner trace
                        // sections stay nested.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        MapStyleHelper loaderHelper = worker.config;
                        Context context = worker.context;
                        // The getClass call serves only as a null check on config.
                        loaderHelper.getClass();
                        Typeface createFromFontInfo = TypefaceLoader.strategy.load(context, new FontFetchResult[]{result2}, 0);
                        MappedByteBuffer byteBuffer = FontFiles.open(worker.context, result2.fileName);
                        // Building the metadata needs both the typeface and the mapped font file;
                        // if either is missing, the branch aborts with an exception that reaches
                        // onFailed.
                        if (byteBuffer == null || createFromFontInfo == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new ServiceHolder(createFromFontInfo, MetadataReader.read(byteBuffer));
                        } catch (Throwable th) {
                            int sectionId2 = EmojiTrace.sectionId;
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                    } catch (Throwable th) {
                        int sectionId = EmojiTrace.sectionId;
                        Trace.endSection();
                        throw th;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock, since it can change after the
                    // first check; finish() runs after success and after failure alike.
                    synchronized (worker.lock) {
                        FontRequestCallback callback = worker.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    worker.finish();
                } catch (Throwable th2) {
                    synchronized (worker.lock) {
                        FontRequestCallback callback2 = worker.callback;
                        if (callback2 != null) {
                            callback2.onFailed(th2);
                        }
                    }
                    worker.finish();
                }
                return;
            case 4:
                Iterator it = ((androidx.fragment.app.u) target).n.iterator();
                // Returns quietly when the collection n is empty; otherwise it throws an error
                // that HashCombiner builds from the iterator.
                if (!it.hasNext()) {
                    return;
                }
                throw HashCombiner.createError(it);
            case 5:
                ((ScheduledFuture) target).cancel(true);
                return;
            case 6:
                ((Continuation3) target).resume(null);
                return;
            case 7:
                FontLoader loader = (FontLoader) target;
                // Under the lock, the listener is cleared and any waiting request is taken out
                // before it is delivered, so it is delivered once and not kept.
                synchronized (loader.lock) {
                    loader.listener = null;
                    PendingRequest pendingRequest = loader.pending;
                    if (pendingRequest != null) {
                        loader.pending = null;
                        loader.deliver(pendingRequest);
                    }
                }
                return;
            case 8:
                MapView.a((MapView) target);
                return;
            case 9:
                ((MapRenderer) target).dispose();
                return;
            case 10:
                LifecycleObserver fragmentLifecycleCallbacksDispatcher = (LifecycleObserver) target;
                LifecycleRegistry lifecycleRegistry = fragmentLifecycleCallbacksDispatcher.registry;
                // ON_PAUSE is sent only when the resumed count is 0. ON_STOP is sent only when the
                // started count is also 0 and paused is already set, so stop never comes before
                // pause.
                if (fragmentLifecycleCallbacksDispatcher.resumedCount == 0) {
                    fragmentLifecycleCallbacksDispatcher.paused = true;
                    lifecycleRegistry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (fragmentLifecycleCallbacksDispatcher.startedCount == 0 && fragmentLifecycleCallbacksDispatcher.paused) {
                    lifecycleRegistry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
                    fragmentLifecycleCallbacksDispatcher.stopped = true;
                    return;
                }
                return;
            case 11:
                ((RecordingSession) target).stop();
                return;
            case 12:
                RecorderSession recordingController = (RecorderSession) target;
                Log.print(3, "Recorder");
                // Releases the encoder here only when the device has
                // DeactivateEncoderSurfaceBeforeStopEncoderQuirk; otherwise the branch only logs.
                if (QuirkRegistry.quirks.get(DeactivateEncoderSurfaceBeforeStopEncoderQuirk.class) != null) {
                    RecordingController.releaseEncoder(recordingController);
                }
                return;
            case 13:
                PendingStart pendingStart = (PendingStart) ((SessionHolder) target).session;
                // Leaves an already started request alone. Otherwise it terminates the capture
                // session and, once the termination future completes, runs a SurfaceCallback with
                // the surface and state on the recorder's executor.
                if (pendingStart.started) {
                    return;
                }
                Log.print(3, "Recorder");
                Surface surface = pendingStart.surface;
                StateValue option = pendingStart.state;
                RecordingController recordingController2 = pendingStart.recorder;
                Objects.toString(recordingController2.state);
                Log.print(3, "Recorder");
                CaptureSession captureSession = recordingController2.captureSession;
                captureSession.terminate();
                FutureUtils.of((ListenableResult) captureSession.terminationFuture).addListener(new SurfaceCallback(pendingStart, surface, option, 1), recordingController2.executor);
                return;
            case 14:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                // Refreshes only after the list exists; while it is null, nothing happens.
                if (settingsActivity.list != null) {
                    settingsActivity.refreshList();
                    return;
                }
                return;
            case 15:
                SideSheetRunnable sideSheetRunnable = (SideSheetRunnable) target;
                sideSheetRunnable.scheduled = false;
                SideSheetBehavior sheetBehavior = ((SideSheetBehavior) sideSheetRunnable.sheet);
                DragHelper dragHelper = sheetBehavior.i;
                // If the drag helper is missing or idle, the behavior moves to targetState only
                // when its h field is 2. If the helper is still dragging, settle is called again
                // with the same target.
                if (dragHelper == null || !dragHelper.isDragging()) {
                    if (sheetBehavior.h == 2) {
                        sheetBehavior.r(sideSheetRunnable.targetState);
                        return;
                    }
                    return;
                }
                sideSheetRunnable.settle(sideSheetRunnable.targetState);
                return;
            case 16:
                ConnectionState unmanagedFuture = ((ConnectionState) ((CustomerRepository) target).target);
                // The state is always marked closed, but it is flushed only when its state field
                // is 2.
                unmanagedFuture.closed = true;
                if (unmanagedFuture.state != 2) {
                    return;
                }
                unmanagedFuture.flush();
                return;
            case 17:
                // Same cancellation as type 1, reached through a Component2 target.
                AbstractMap listeners2 = ((ListenerRegistry) ((Component2) target).listeners);
                if (listeners2 != null) {
                    for (Object listener2 : listeners2.values()) {
                        ((Listener) listener2).cancel();
                    }
                }
                return;
            case 18:
                ((TaskHolder) target).run();
                return;
            case 19:
                ((TextInputLayout) target).M.requestLayout();
                return;
            case 20:
                ((Dispatcher2) target).detach();
                return;
            case 21:
                ((Continuation3) ((CaptureSession) target).callback).resume(null);
                return;
            case 22:
                View view = (View) target;
                ((InputMethodManager) SystemServices.getSystemService(view.getContext(), InputMethodManager.class)).showSoftInput(view, 1);
                return;
            case 24:
                ((ActivityAction) target).run();
                return;
            case 25:
                // Loads the Vosk model and hands the queued items on together with any error message.
                VoskModelManager voskModelManager = (VoskModelManager) target;
                ValueHolder modelError = new ValueHolder();
                try {
                    // Any failure while setting the log level is swallowed, so loading the model
                    // still proceeds.
                    LibVosk.setLogLevel(LogLevel.WARNINGS);
                } catch (Throwable ignored) {
                }
                try {
                    // The model is downloaded only when am/final.mdl is missing; the static model
                    // is then built from the directory's absolute path.
                    if (!new File(voskModelManager.getModelDir(), "am/final.mdl").isFile()) {
                        voskModelManager.downloadModel();
                    }
                    VoskModelManager.model = new Model(voskModelManager.getModelDir().getAbsolutePath());
                } catch (Throwable th3) {
                    // When the exception has no message, the error text falls back to its simple
                    // class name, and the model directory is then cleared.
                    String message = th3.getMessage();
                    if (message == null) {
                        message = th3.getClass().getSimpleName();
                    }
                    modelError.value = message;
                    FileIo.clear(voskModelManager.getModelDir());
                }
                ArrayList arrayList = VoskModelManager.pending;
                List pending2;
                // Under the pending list's lock, the ready flag is reset, the queued items are
                // copied and the list is emptied, so each item is handed on exactly once. The copy
                // and the error holder are then posted to the manager's handler.
                synchronized (arrayList) {
                    VoskModelManager.modelReady = false;
                    pending2 = CollectionUtils3.copy(arrayList);
                    arrayList.clear();
                }
                DispatchRunnable dispatchRunnable = new DispatchRunnable(pending2, 4, modelError);
                voskModelManager.handler.post(dispatchRunnable);
                return;
            default:
                ((Stoppable) target).stop();
                return;
        }
    }
}
