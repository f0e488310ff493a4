package unnamed;

import android.content.Context;

/**
 * Loads the voice pack for spoken directions. loadFailed stays set after a failed load until the
 * next try; with resetOnFailure a failure switches the voice off and loads again.
 */
public class VoicePackLoader {
    public static boolean loadFailed;

    public final Context context;
    public final boolean resetOnFailure;

    public VoicePackLoader(Context context, boolean resetOnFailure) {
        this.context = context;
        this.resetOnFailure = resetOnFailure;
    }

    /** Starts a new try: the failed mark of the last one is cleared. */
    public void reload() {
        loadFailed = false;
    }
}
