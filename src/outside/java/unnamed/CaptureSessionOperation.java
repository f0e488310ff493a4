/*
 * Camera operation that opens a capture session on its camera device from a SessionConfiguration
 * taken out of the builder. Camera access failures are rethrown as SessionException.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

public final class CaptureSessionOperation extends CameraOperation {

    @Override
    public final void createSession(SessionBuilder builder) throws SessionException {
        // The cast requires unwrap to return a SessionConfiguration; anything else throws
        // ClassCastException.
        SessionConfiguration configuration = (SessionConfiguration) builder.impl.unwrap();
        // getClass() makes a null configuration fail with NullPointerException before the device
        // is touched.
        configuration.getClass();
        try {
            ((CameraDevice) this.device).createCaptureSession(configuration);
        } catch (CameraAccessException e) {
            throw new SessionException(e);
        }
    }

    public CaptureSessionOperation(CameraDevice cameraDevice, StateCallback stateCallback) {
        super(cameraDevice, stateCallback);
    }
}
