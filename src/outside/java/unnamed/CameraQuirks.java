/*
 * Holds a fixed 320x240 size, a shared xo built with false, and a per-instance video-recording
 * quirk fetched by class through jx.a and cast.
 */
package unnamed;

import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.RepeatingStreamConstraintForVideoRecordingQuirk;

public final class CameraQuirks {
    public static final Size LOW_RESOLUTION = new Size(320, 240);
    public static final xo DEFAULT_QUIRK = new xo(false);
    public final RepeatingStreamConstraintForVideoRecordingQuirk repeatingQuirk = (RepeatingStreamConstraintForVideoRecordingQuirk) jx.a.j(RepeatingStreamConstraintForVideoRecordingQuirk.class);
}
