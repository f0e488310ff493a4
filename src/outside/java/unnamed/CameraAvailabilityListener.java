/*
 * Tracks whether one camera id is available, using CameraManager availability callbacks and
 * ignoring every other id. When that camera becomes available while the controller's state is 4,
 * it asks the controller to open it, passing false.
 */
package unnamed;

import android.hardware.camera2.CameraManager;

public final class CameraAvailabilityListener extends CameraManager.AvailabilityCallback {
    public final CameraController owner;
    public final String cameraId;
    /**
     * Starts as true and only changes when a callback arrives for this camera id.
     */
    public boolean available = true;

    public CameraAvailabilityListener(CameraController cameraController, String str) {
        this.owner = cameraController;
        this.cameraId = str;
    }

    @Override
    public final void onCameraAvailable(String str) {
        if (!this.cameraId.equals(str)) {
            return;
        }

        CameraController cameraController = this.owner;
        this.available = true;
        // The flag is updated first, so the controller sees the camera as available when it opens
        // it. In any state other than 4, availability is only recorded.
        if (cameraController.state == 4) {
            cameraController.openCamera(false);
        }
    }

    @Override
    public final void onCameraUnavailable(String str) {
        if (!this.cameraId.equals(str)) {
            return;
        }
        this.available = false;
    }
}
