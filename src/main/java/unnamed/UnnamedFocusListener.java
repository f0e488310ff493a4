package unnamed;

import android.media.AudioManager;

/** Audio focus changes while speaking: the speech goes on, so nothing is done. */
public final class UnnamedFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
