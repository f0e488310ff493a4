/*
 * Runs one of many small deferred actions on whichever thread executes it, chosen by `kind`,
 * against up to three untyped fields that each branch casts to the types it expects. The
 * constructors fix `kind` and place the arguments into `first`, `second` and `third`, so a wrong
 * kind or field order fails with a ClassCastException only when `run` executes. The branches cover
 * several areas: audio and recording callback registration, camera session forwarding, fragment
 * view transitions, renderer attachment, emoji font loading, media encoder teardown and restart,
 * observer registration, offline map region callbacks, and finishing a work task.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineManager$createOfflineRegion$1;
import org.maplibre.android.offline.OfflineManager$getOfflineRegion$1;
import org.maplibre.android.offline.OfflineManager$listOfflineRegions$1;
import org.maplibre.android.offline.OfflineManager$mergeOfflineDatabaseFiles$1;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegion$delete$1;
import org.maplibre.android.offline.OfflineRegion$getStatus$1;
import org.maplibre.android.offline.OfflineRegion$invalidate$1;
import org.maplibre.android.offline.OfflineRegion$updateMetadata$1;
import org.maplibre.android.offline.OfflineRegionStatus;

public final class TaskRunnable2 implements Runnable {
    /**
     * Fixed at construction and never changed; `run` switches on it, and any value without its own
     * case, 15 included, falls to the work-finishing branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Only the kind-10 constructor sets this; for every other kind it stays 0 and `run` never
     * reads it.
     */
    public int code;

    /**
     * Kind 6: attach renderer callbacks to a GL renderer owner and report the outcome through
     * `display`.
     */
    public TaskRunnable2(GlRendererOwner glRendererOwner, RendererCallbacks rendererCallbacks,
            Continuation3 display) {
        super();
        this.kind = 6;
        Map map2 = Collections.EMPTY_MAP;
        this.first = glRendererOwner;
        this.second = rendererCallbacks;
        this.third = display;
    }

    /**
     * Kind 7: the same attach-and-report action as kind 6, but for a surface renderer owner.
     */
    public TaskRunnable2(SurfaceRendererOwner surfaceRendererOwner,
            RendererCallbacks rendererCallbacks, Continuation3 display) {
        super();
        this.kind = 7;
        Map map2 = Collections.EMPTY_MAP;
        this.first = surfaceRendererOwner;
        this.second = rendererCallbacks;
        this.third = display;
    }

    /**
     * Kind 10: stores the error code in `code` so `run` can build the EncoderFailure from it and
     * the message and cause.
     */
    public TaskRunnable2(EncoderEventListener callback, int code, String message, Throwable cause) {
        super();
        this.kind = 10;
        this.code = code;
        this.first = callback;
        this.second = message;
        this.third = cause;
    }

    /**
     * Kind 12: the executor goes into `second` and the callback into `third`, the reverse of the
     * parameter order; case 12 reads them back the same way.
     */
    public TaskRunnable2(ObserverRegistry registry, ResultCallback resultCallback, Executor executor) {
        super();
        this.kind = 12;
        this.first = registry;
        this.third = resultCallback;
        this.second = executor;
    }

    /**
     * General constructor for every kind without a dedicated one; the caller must pass the objects
     * in the field order the matching case casts them to.
     */
    public TaskRunnable2(Object first, Object second, Object third, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Only the default branch uses this; it stays true unless the future yields a value.
        boolean result = true;
        switch (kind) {
            case 0: {
                AudioRecordingSource source = (AudioRecordingSource) first;
                Executor executor = (Executor) second;
                RecordingCallback callback = (RecordingCallback) third;
                // Ordinal 0 stores the executor and callback, ordinals 1 and 2 throw, and any
                // other ordinal leaves the source unchanged.
                int state = DialogUtils.ordinal(source.state);
                if (state != 0) {
                    if (state == 1 || state == 2) {
                        throw new AssertionError(
                                "The audio recording callback must be registered before the audio source is started.");
                    }
                } else {
                    source.callbackExecutor = executor;
                    source.callback = callback;
                }
                return;
            }
            case 1: {
                AudioStreamOwner owner = (AudioStreamOwner) first;
                StreamCallback callback = (StreamCallback) second;
                CallbackExecutor executor = (CallbackExecutor) third;
                RecordingStream stream = owner.stream;
                // Guards on `!stream.started.get()`, so a callback is meant to be set only before
                // the stream starts; the released check follows.
                StateChecks.checkState("AudioStream can not be started when setCallback.", !stream.started.get());
                stream.checkNotReleased();
                stream.callback = callback;
                stream.callbackExecutor = executor;
                // On API 29 and later a device callback already registered is unregistered before
                // registering again, so the same object is never registered twice. Once one exists
                // it is reused, and only the executor changes.
                if (Build.VERSION.SDK_INT >= 29) {
                    RecordingConfigCallback deviceCallback = stream.deviceCallback;
                    if (deviceCallback != null) {
                        AudioRecordCompat.unregisterCallback(stream.audioRecord, deviceCallback);
                    }
                    if (stream.deviceCallback == null) {
                        stream.deviceCallback = new RecordingConfigCallback(stream);
                    }
                    AudioRecordCompat.registerCallback(stream.audioRecord, executor, stream.deviceCallback);
                }
                return;
            }
            case 2: {
                SessionStateCallbackAdapter adapter = (SessionStateCallbackAdapter) first;
                CameraCaptureSession session = (CameraCaptureSession) second;
                Surface surface = (Surface) third;
                // Forwards the prepared-surface event unchanged to the wrapped delegate.
                adapter.delegate.onSurfacePrepared(session, surface);
                return;
            }
            case 3: {
                ViewGroup viewGroup = (ViewGroup) this.first;
                View view = (View) this.second;
                androidx.fragment.app.c cVar = (androidx.fragment.app.c) this.third;
                // Both casts are checked for null before the view transition ends and the third
                // object is handed on.
                Checks.checkNotNull(viewGroup, "$container");
                Checks.checkNotNull(cVar, "");
                viewGroup.endViewTransition(view);
                cVar.c.a.c(cVar);
                return;
            }
            case 4: {
                androidx.fragment.app.a0 inState = (androidx.fragment.app.a0) this.first;
                androidx.fragment.app.a0 outState = (androidx.fragment.app.a0) this.second;
                androidx.fragment.app.g transitionInfo = (androidx.fragment.app.g) this.third;
                androidx.fragment.app.o inFragment = inState.c;
                androidx.fragment.app.o outFragment = outState.c;
                boolean useOutFragment = transitionInfo.o;
                TransitionHelper helper = TransitionDefaults.HELPER;
                Checks.checkNotNull(inFragment, "inFragment");
                Checks.checkNotNull(outFragment, "outFragment");
                // The transition flag picks which fragment is queried, the outgoing one when set
                // and the incoming one otherwise.
                if (useOutFragment) {
                    outFragment.getEnterTransitionCallback();
                } else {
                    inFragment.getEnterTransitionCallback();
                }
                return;
            }
            case 5: {
                GlRendererOwner owner = (GlRendererOwner) this.first;
                Runnable whenReady = (Runnable) this.second;
                Runnable otherwise = (Runnable) this.third;
                // Exactly one of the two runnables runs, chosen by the owner's `ready` flag at
                // this moment.
                if (owner.ready) {
                    whenReady.run();
                } else {
                    otherwise.run();
                }
                return;
            }
            case 6: {
                GlRendererOwner owner = (GlRendererOwner) this.first;
                RendererCallbacks callbacks = (RendererCallbacks) this.second;
                Map map = Collections.EMPTY_MAP;
                Continuation3 completer = (Continuation3) this.third;
                // Success completes the future with null. A RuntimeException completes it
                // exceptionally so the waiter sees the failure; other Throwables are not caught
                // here.
                try {
                    owner.renderer.attach(callbacks);
                    completer.set(null);
                } catch (RuntimeException e) {
                    completer.setException(e);
                }
                return;
            }
            case 7: {
                SurfaceRendererOwner owner = (SurfaceRendererOwner) this.first;
                RendererCallbacks callbacks = (RendererCallbacks) this.second;
                Map map = Collections.EMPTY_MAP;
                Continuation3 completer = (Continuation3) this.third;
                try {
                    owner.renderer.attach(callbacks);
                    completer.set(null);
                } catch (RuntimeException e) {
                    completer.setException(e);
                }
                return;
            }
            case 8: {
                SurfaceRendererOwner owner = (SurfaceRendererOwner) this.first;
                Runnable whenReady = (Runnable) this.second;
                Runnable otherwise = (Runnable) this.third;
                // Same ready/otherwise choice as kind 5, for the surface renderer owner.
                if (owner.ready) {
                    whenReady.run();
                } else {
                    otherwise.run();
                }
                return;
            }
            case 9: {
                DefaultEmojiLoader loader = (DefaultEmojiLoader) this.first;
                LoadCallback callback = (LoadCallback) this.second;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.third;
                // Every failure in this block, including the explicit one when no font provider
                // config exists, reaches the catch below. It reports the failure to the callback
                // and shuts down the executor, so that executor takes no further work.
                try {
                    FontRequestConfig config = EmojiConfigFactory.create(loader.context);
                    if (config == null) {
                        throw new RuntimeException(
                                "EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) (MetadataLoader) config.metadataLoader;
                    // The executor is written under the loader's own lock, because the loader
                    // reads it from its own code.
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = executor;
                    }
                    ((MetadataLoader) config.metadataLoader).load(new LoaderCallback(callback, executor));
                } catch (Throwable throwable) {
                    callback.onFailed(throwable);
                    executor.shutdown();
                }
                return;
            }
            case 10: {
                EncoderEventListener callback = (EncoderEventListener) this.first;
                String message = (String) this.second;
                Throwable cause = (Throwable) this.third;
                // Wraps the stored code, message and cause in a single failure object for the
                // listener.
                callback.onEncodeError(new EncoderFailure(this.code, message, cause));
                return;
            }
            case 11: {
                MediaEncoder encoder = (MediaEncoder) this.first;
                ArrayList pending = (ArrayList) this.second;
                Runnable runnable = (Runnable) this.third;
                // The codec is flushed or stopped only when the encoder state is not 8. Flushing
                // is used only for surface input when no force stop is set and the listed quirk is
                // absent; otherwise the codec is stopped.
                if (encoder.state != 8) {
                    if (!pending.isEmpty()) {
                        Logger.log(3, encoder.tag);
                    }
                    if (encoder.input instanceof SurfaceInput
                            && !encoder.forceStop
                            && VideoQuirks.ALL.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                        encoder.codec.flush();
                        encoder.codecFlushed = true;
                    } else {
                        encoder.codec.stop();
                    }
                }

                // The supplied runnable runs after the codec step and before the state is read
                // again, so it can change the state that decides what follows.
                runnable.run();

                // State 7 finishes the release. Any other state resets the codec only if it was
                // not flushed, then sets state 1. For example, a state of 6 read here resets if
                // needed, sets 1, starts, then pauses; 5 starts without pausing.
                int state = encoder.state;
                if (state == 7) {
                    encoder.finishRelease();
                } else {
                    if (!encoder.codecFlushed) {
                        encoder.resetCodec();
                    }
                    encoder.setState(1);
                    if (state == 5 || state == 6) {
                        encoder.start();
                        if (state == 6) {
                            encoder.pause();
                        }
                    }
                }
                return;
            }
            case 12: {
                ObserverRegistry registry = (ObserverRegistry) this.first;
                ResultCallback observer = (ResultCallback) this.third;
                Executor executor = (Executor) this.second;
                Map observers = registry.observers;
                // `getClass()` throws NullPointerException on a null observer or executor, before
                // the map is changed.
                observer.getClass();
                executor.getClass();
                observers.put(observer, executor);
                ObservedValue value = registry.latestValue;
                // A new observer at once receives the latest stored value through its own
                // executor, so it does not wait for the next change.
                executor.execute(new DispatchRunnable(observer, 28, value));
                return;
            }
            case 13: {
                EncoderStateHandler handler = (EncoderStateHandler) this.first;
                Executor executor = (Executor) this.second;
                EncoderEventListener callback = (EncoderEventListener) this.third;
                MediaEncoder encoder = handler.encoder;
                // Nothing is posted when the encoder state is 8. A rejected post is logged as a
                // warning and not rethrown, so the calling thread continues.
                if (encoder.state != 8) {
                    try {
                        Objects.requireNonNull(callback);
                        executor.execute(new TaskRunnable(callback, 1));
                    } catch (RejectedExecutionException e) {
                        Logger.warn(encoder.tag, "Unable to post to the supplied executor.", e);
                    }
                }
                return;
            }
            case 14: {
                NotificationStyle style = (NotificationStyle) this.first;
                ItemHandle previous = (ItemHandle) this.second;
                ItemHandle next = (ItemHandle) this.third;
                ItemCollection collection = (ItemCollectionImpl) style.target;
                // Replaces the previous item with the next one; a null previous just adds `next`.
                if (previous != null) {
                    collection.remove(previous);
                }
                collection.add(next);
                return;
            }
            // Kinds 16 to 28 pass their three fields, cast to the offline manager or region, its
            // callback type and a message, region, status or metadata array, straight to a static
            // helper of the matching offline operation.
            case 16:
                OfflineManager$createOfflineRegion$1.a((OfflineManager) this.first,
                        (OfflineManager.CreateOfflineRegionCallback) this.second, (String) this.third);
                return;
            case 17:
                OfflineManager$createOfflineRegion$1.b((OfflineManager) this.first,
                        (OfflineManager.CreateOfflineRegionCallback) this.second, (OfflineRegion) this.third);
                return;
            case 18:
                OfflineManager$getOfflineRegion$1.a((OfflineManager) this.first,
                        (OfflineManager.GetOfflineRegionCallback) this.second, (OfflineRegion) this.third);
                return;
            case 19:
                OfflineManager$getOfflineRegion$1.c((OfflineManager) this.first,
                        (OfflineManager.GetOfflineRegionCallback) this.second, (String) this.third);
                return;
            case 20:
                OfflineManager$listOfflineRegions$1.a((OfflineManager) this.first,
                        (OfflineManager.ListOfflineRegionsCallback) this.second, (OfflineRegion[]) this.third);
                return;
            case 21:
                OfflineManager$listOfflineRegions$1.b((OfflineManager) this.first,
                        (OfflineManager.ListOfflineRegionsCallback) this.second, (String) this.third);
                return;
            case 22:
                OfflineManager$mergeOfflineDatabaseFiles$1.b((OfflineManager) this.first,
                        (OfflineManager.MergeOfflineRegionsCallback) this.second, (String) this.third);
                return;
            case 23:
                OfflineManager$mergeOfflineDatabaseFiles$1.a((OfflineManager) this.first,
                        (OfflineManager.MergeOfflineRegionsCallback) this.second, (OfflineRegion[]) this.third);
                return;
            case 24:
                OfflineRegion$delete$1.b((OfflineRegion) this.first,
                        (OfflineRegion.OfflineRegionDeleteCallback) this.second, (String) this.third);
                return;
            case 25:
                OfflineRegion$getStatus$1.a((OfflineRegion) this.first,
                        (OfflineRegion.OfflineRegionStatusCallback) this.second, (String) this.third);
                return;
            case 26:
                OfflineRegion$getStatus$1.b((OfflineRegion) this.first,
                        (OfflineRegion.OfflineRegionStatusCallback) this.second, (OfflineRegionStatus) this.third);
                return;
            case 27:
                OfflineRegion$invalidate$1.a((OfflineRegion) this.first,
                        (OfflineRegion.OfflineRegionInvalidateCallback) this.second, (String) this.third);
                return;
            case 28:
                OfflineRegion$updateMetadata$1.a((OfflineRegion) this.first, (byte[]) this.second,
                        (OfflineRegion.OfflineRegionUpdateMetadataCallback) this.third);
                return;
            default: {
                WorkProcessor processor = (WorkProcessor) this.first;
                Future future = (ResultFuture) this.second;
                WorkerTask task = (WorkerTask) this.third;
                try {
                    // Blocks until the future completes; interruption or an execution failure
                    // leaves `result` true.
                    result = (Boolean) future.get();
                } catch (InterruptedException | ExecutionException e) {
                    // a failed future keeps the default result
                }
                // Cleanup and listener notification happen under the processor lock, so they do
                // not interleave with other users of that lock.
                synchronized (processor.lock) {
                    WorkId id = WorkIdFactory.idOf(task.workSpec);
                    String specId = id.specId;
                    // The worker is cleaned up only if the processor still maps this spec id to
                    // this same task, so a different task registered under that id is left alone.
                    if (processor.findWorker(specId) == task) {
                        processor.cleanUpWorker(specId);
                    }
                    Logger2.get().getClass();
                    ArrayList listeners = processor.listeners;
                    // The size is read once and listeners are visited by index, each getting the
                    // work id and the result.
                    int size = listeners.size();
                    int index = 0;
                    while (index < size) {
                        Object listener = listeners.get(index);
                        index++;
                        ((WorkExecutionListener) listener).onExecuted(id, result);
                    }
                }
                return;
            }
        }
    }
}
