package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import de.garlavia.app.PodActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * PodActivity's photo results: 0 the camera (true when the shot was written to photoFile), 1 the
 * gallery and 2 the picker (the chosen Uri, null when none). The photo's bytes join the photos.
 */
public final class PodResultListener implements ActivityResultCallback {
    public final PodActivity activity;
    public final int kind;

    public PodResultListener(PodActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        PodActivity activity = this.activity;
        try {
            if (this.kind == 0) {
                File file = activity.photoFile;
                if (Boolean.TRUE.equals(result) && file != null) {
                    try (InputStream in = new FileInputStream(file)) {
                        activity.photos.add(in.readAllBytes());
                    }
                }
                if (file != null) {
                    file.delete();
                }
            } else if (result != null) {
                try (InputStream in = activity.getContentResolver().openInputStream((Uri) result)) {
                    activity.photos.add(in.readAllBytes());
                }
            }
        } catch (Exception e) {
            activity.showToast(Strings.get("Bild konnte nicht gelesen werden"));
        }
    }
}
