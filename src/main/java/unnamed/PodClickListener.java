/*
 * Picks the action from the kind fixed at construction, so one class serves several PodActivity
 * buttons. Any kind other than 0 or 1 falls through to the gallery branch.
 */
package unnamed;

import android.view.View;

import de.garlavia.app.PodActivity;

/** PodActivity's buttons: 0 clears the signature, 1 takes a photo, 2 picks one from the gallery. */
public final class PodClickListener implements View.OnClickListener {
    public final PodActivity activity;
    public final int kind;

    public PodClickListener(PodActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SignaturePadView pad = this.activity.signaturePad;
                // Resetting the path drops all drawn strokes, and showHint with invalidate makes
                // the pad redraw at once as blank instead of keeping the old signature on screen.
                pad.path.reset();
                pad.showHint = true;
                pad.invalidate();
                return;
            case 1:
                this.activity.launchCamera();
                return;
            default:
                this.activity.galleryLauncher.launch("image/*");
        }
    }
}
