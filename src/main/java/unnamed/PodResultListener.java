package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.PodActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * PodActivity's photo results: 0 the camera (true when the shot was written to photoFile), 1 the
 * gallery and 2 the picker (the chosen Uri, null when none). The photo is read in the background
 * and joins the photos with its thumbnail (ActionSuspendLambda kind 14).
 */
public final class PodResultListener implements ActivityResultCallback {
    public final PodActivity activity;
    public final int kind;

    public PodResultListener(PodActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** The thumbnail and the photo's bytes; null when the bytes cannot be read or are no picture. */
    static Pair<Bitmap, byte[]> photo(InputStream in) {
        try (InputStream stream = in) {
            byte[] bytes = stream.readAllBytes();
            Bitmap thumbnail = BitmapDecoder.INSTANCE.decode(bytes, 256);
            return thumbnail == null ? null : new Pair<>(thumbnail, bytes);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        PodActivity activity = this.activity;
        Function0 load;
        if (this.kind == 0) {
            File file = activity.photoFile;
            if (!Boolean.TRUE.equals(result) || file == null) {
                if (file != null) {
                    file.delete();
                }
                return;
            }
            load = () -> {
                try {
                    return photo(new FileInputStream(file));
                } catch (Exception e) {
                    return null;
                }
            };
        } else if (result != null) {
            load = () -> {
                try {
                    return photo(activity.getContentResolver().openInputStream((Uri) result));
                } catch (Exception e) {
                    return null;
                }
            };
        } else {
            return;
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ActionSuspendLambda(activity, load, null, 14));
    }
}
