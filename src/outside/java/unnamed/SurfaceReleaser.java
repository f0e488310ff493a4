/*
 * Callback that tears down one SurfaceTexture and Surface pair and then notifies its owner,
 * ignoring the value it receives.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceReleaser implements FrameConsumer {
    public final SurfaceTexture texture;
    public final SurfaceOwner owner;
    public final SurfaceState state;
    public final Surface surface;

    public SurfaceReleaser(SurfaceOwner surfaceOwner, SurfaceState surfaceState, SurfaceTexture surfaceTexture, Surface surface) {
        this.owner = surfaceOwner;
        this.state = surfaceState;
        this.texture = surfaceTexture;
        this.surface = surface;
    }

    @Override
    public final void accept(Object obj) {
        SurfaceOwner surfaceOwner = this.owner;
        SurfaceState surfaceState = this.state;
        SurfaceTexture surfaceTexture = this.texture;
        Surface surface = this.surface;
        // Throws at once on a null owner, before anything is released.
        surfaceOwner.getClass();
        // n and o are cleared together under the monitor of a, so code holding that lock never
        // sees one cleared without the other.
        synchronized (surfaceState.a) {
            surfaceState.n = null;
            surfaceState.o = null;
        }
        // The listener is removed before release so that no frame callback reaches a released
        // texture.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        surface.release();
        surfaceOwner.i--;
        surfaceOwner.a();
    }
}
