package unnamed;

import android.content.DialogInterface;

import de.garlavia.app.SettingsActivity;

/**
 * The voice settings' buttons (SettingsDialogAction): without levels, "Automatisch" drops the
 * chosen voice; with levels, the picked announcement volume boost is saved as "ttsBoost".
 */
public final class VoiceDialogListener implements DialogInterface.OnClickListener {
    public final TextToSpeechManager tts;
    public final int[] levels;
    public final SettingsActivity activity;

    public VoiceDialogListener(TextToSpeechManager tts, SettingsActivity activity) {
        this(tts, null, activity);
    }

    public VoiceDialogListener(TextToSpeechManager tts, int[] levels, SettingsActivity activity) {
        this.tts = tts;
        this.levels = levels;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (levels == null) {
            tts.saveVoice(null);
        } else {
            tts.prefs.edit().putInt("ttsBoost", levels[which]).apply();
            tts.updateLoudness();
            tts.previewVoice(null);
            dialog.dismiss();
        }
        activity.refreshList();
    }
}
