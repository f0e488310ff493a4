package unnamed;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.lifecycle.Lifecycle;

import com.google.common.util.concurrent.ListenableFuture;

import de.garlavia.app.DashcamService;

/**
 * The dashcam service's posted steps. 0: the segment time is up, the running recording is stopped
 * and the next segment starts; 1: a failed segment start is tried again; 15: the CameraX provider
 * is ready: the video capture (and the frame analysis) are bound to the service's lifecycle on the
 * back camera and the first segment starts. Without a camera the binding fails and the service
 * stops itself.
 */
public final class ServiceTask implements Runnable {
    public final DashcamService service;
    public final int kind;
    public final ListenableFuture<ProcessCameraProvider> future;

    public ServiceTask(DashcamService service, int kind) {
        this(service, kind, null);
    }

    public ServiceTask(DashcamService service, int kind, ListenableFuture<ProcessCameraProvider> future) {
        this.service = service;
        this.kind = kind;
        this.future = future;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Recording session = service.recordingSession;
                if (session != null) {
                    session.stop();
                }
                service.recordingSession = null;
                service.startSegment();
                break;
            }
            case 1:
                service.startSegment();
                break;
            default:
                try {
                    ProcessCameraProvider provider = future.get();
                    service.recorder = provider;
                    VideoCapture<Recorder> capture = VideoCapture.withOutput(new Recorder.Builder().build());
                    provider.unbindAll();
                    provider.bindToLifecycle(service, CameraSelector.DEFAULT_BACK_CAMERA, capture, service.buildFrameAnalysis());
                    service.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                    service.recordingSource = capture;
                    service.startSegment();
                } catch (Exception e) {
                    // No camera on the device (or CameraX could not start): the dashcam ends.
                    service.stopSelf();
                }
        }
    }
}
