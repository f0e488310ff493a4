/*
 * Immutable value pairing an Executor for camera work with an Android Handler for scheduling. The
 * constructor throws NullPointerException if either is null, and equals, hashCode and toString all
 * use both fields.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class CameraThreadConfig {
    public final Executor cameraExecutor;
    public final Handler schedulerHandler;

    public CameraThreadConfig(Executor cameraExecutor, Handler schedulerHandler) {
        if (cameraExecutor == null) {
            throw new NullPointerException("Null cameraExecutor");
        }
        this.cameraExecutor = cameraExecutor;
        if (schedulerHandler != null) {
            this.schedulerHandler = schedulerHandler;
        } else {
            throw new NullPointerException("Null schedulerHandler");
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CameraThreadConfig) {
            CameraThreadConfig other = (CameraThreadConfig) o;
            if (this.cameraExecutor.equals(other.cameraExecutor) && this.schedulerHandler.equals(other.schedulerHandler)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes both field hashes with the constant 1000003, so configs that are equal by equals
        // also hash equally.
        return ((this.cameraExecutor.hashCode() ^ 1000003) * 1000003) ^ this.schedulerHandler.hashCode();
    }

    @Override
    public final String toString() {
        return "CameraThreadConfig{cameraExecutor=" + this.cameraExecutor + ", schedulerHandler=" + this.schedulerHandler + "}";
    }
}
