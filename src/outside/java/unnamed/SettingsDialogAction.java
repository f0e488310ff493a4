package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.Voice;

import de.garlavia.app.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SettingsDialogAction implements ResultSupplier {
    public final int kind;

    public final SettingsActivity activity;

    public final TextToSpeechManager voiceSettings;

    public SettingsDialogAction(SettingsActivity activity, TextToSpeechManager voiceSettings, int i) {
        this.kind = i;
        this.activity = activity;
        this.voiceSettings = voiceSettings;
    }

    @Override
    public final Object execute() {
        int i = kind;
        String defaultEngine = null;
        TextToSpeechManager textToSpeechManager = voiceSettings;
        SettingsActivity activity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0: {
                int noRequest = SettingsActivity.NO_REQUEST;
                List voices = textToSpeechManager.loadVoices();
                if (voices.isEmpty()) {
                    activity.showToast(Strings.localize("Keine Stimmen für diese Sprache installiert"));
                    return unit;
                }
                ArrayList labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(voices));
                Iterator iterator = voices.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    int nextIndex = index + 1;
                    if (index < 0) {
                        Lists.throwIndexOverflow();
                        throw null;
                    }
                    Voice voice = (Voice) obj;
                    labels.add(SettingsActivity.voiceLabel(voices, index) + (index == 0 ? "" : ""));
                    index = nextIndex;
                }
                String[] items = (String[]) labels.toArray(new String[0]);
                SettingsHolder selection = new SettingsHolder();
                Iterator voiceIterator = voices.iterator();
                int selected = 0;
                while (true) {
                    if (!voiceIterator.hasNext()) {
                        selected = -1;
                        break;
                    }
                    String name = ((Voice) voiceIterator.next()).getName();
                    SharedPreferences sharedPreferences = activity.settings;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    if (Intrinsics.areEqual(name, sharedPreferences.getString("ttsVoice", null))) {
                        break;
                    }
                    selected++;
                }
                selection.value = selected < 0 ? 0 : selected;
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                String str = "".concat(Strings.localize("Stimme wählen (antippen = Hörprobe)"));
                ((AlertParams) alertDialogBuilder.params).title = str;
                alertDialogBuilder.setSingleChoiceItems((CharSequence[]) items, selection.value, new ChoiceListener(selection, textToSpeechManager, voices, 8));
                alertDialogBuilder.setPositiveButton(Strings.localize("Übernehmen"), new ActionChoiceListener(textToSpeechManager, voices, selection, activity, 6));
                alertDialogBuilder.setNeutralButton(Strings.localize("Automatisch"), new VoiceDialogListener(textToSpeechManager, activity));
                DialogUtils.showWithNegativeButton("Abbrechen", new Object[0], alertDialogBuilder, null);
                return unit;
            }
            case 1: {
                int noRequest = SettingsActivity.NO_REQUEST;
                String fallbackGender = "female";
                String[] genders = {"female", "male", "auto"};
                ArrayList labels = new ArrayList<>(3);
                for (int j = 0; j < 3; j++) {
                    labels.add(SettingsActivity.voiceGenderLabel(genders[j]));
                }
                String[] items = (String[]) labels.toArray(new String[0]);
                String string = textToSpeechManager.prefs.getString("ttsVoiceGender", "female");
                int found = ArrayUtils2.indexOf(genders, string != null ? string : fallbackGender);
                int selected = found < 0 ? 0 : found;
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                String str = "".concat(Strings.localize("Automatische Stimme"));
                ((AlertParams) alertDialogBuilder.params).title = str;
                alertDialogBuilder.setSingleChoiceItems((CharSequence[]) items, selected, new SelectionListener(textToSpeechManager, 7, genders));
                alertDialogBuilder.setPositiveButton(Strings.localize("Übernehmen"), new DialogButtonListener(activity, 0));
                DialogUtils.showWithNegativeButton("Abbrechen", new Object[0], alertDialogBuilder, null);
                return unit;
            }
            case 2: {
                int noRequest = SettingsActivity.NO_REQUEST;
                List engines = textToSpeechManager.getEngines();
                if (!engines.isEmpty()) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                    String title = Strings.localize("Sprach-Engine");
                    ((AlertParams) alertDialogBuilder.params).title = title;
                    ArrayList labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(engines));
                    for (Pair pair : (List<Pair>) engines) {
                        Object label = pair.second;
                        String suffix = Intrinsics.areEqual(pair.first, "com.google.android.tts") ? "" : "";
                        labels.add(label + suffix);
                    }
                    alertDialogBuilder.setItems((CharSequence[]) labels.toArray(new String[0]), new SelectionListener(activity, 9, engines));
                    DialogUtils.showWithNegativeButton("Abbrechen", new Object[0], alertDialogBuilder, null);
                }
                return unit;
            }
            case 3: {
                int noRequest = SettingsActivity.NO_REQUEST;
                float[] rates = {0.85f, 1.0f, 1.15f};
                int selected = 0;
                while (true) {
                    if (selected >= 3) {
                        selected = -1;
                        break;
                    }
                    float rate = rates[selected];
                    SharedPreferences sharedPreferences = activity.settings;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    if (Math.abs(rate - sharedPreferences.getFloat("", 1.0f)) < 0.01f) {
                        break;
                    }
                    selected++;
                }
                // Unknown rate falls back to the normal tempo.
                if (selected < 0) {
                    selected = 1;
                }
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                String title = Strings.localize("Sprechtempo");
                ((AlertParams) alertDialogBuilder.params).title = title;
                ArrayList labels = new ArrayList<>(3);
                for (int j = 0; j < 3; j++) {
                    labels.add(SettingsActivity.speechRateLabel(rates[j]));
                }
                alertDialogBuilder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]), selected, new ChoiceListener(textToSpeechManager, rates, activity, 9));
                alertDialogBuilder.show();
                return unit;
            }
            case 4: {
                int noRequest = SettingsActivity.NO_REQUEST;
                int selected = 0;
                int[] levels;
                while (true) {
                    levels = TextToSpeechManager.PAUSE_DURATIONS;
                    if (selected >= 4) {
                        selected = -1;
                        break;
                    }
                    if (levels[selected] == textToSpeechManager.prefs.getInt("ttsBoost", 1000)) {
                        break;
                    }
                    selected++;
                }
                if (selected < 0) {
                    selected = 2;
                }
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                String str = "".concat(Strings.localize("Lautstärke der Ansagen"));
                ((AlertParams) alertDialogBuilder.params).title = str;
                ArrayList labels = new ArrayList<>(4);
                for (int j = 0; j < 4; j++) {
                    int level = levels[j];
                    String levelLabel = level <= 0 ? Strings.localize("normal") : level <= 600 ? Strings.localize("laut") : level <= 1000 ? Strings.localize("sehr laut") : Strings.localize("maximal");
                    labels.add(levelLabel + (level > 0 ? DialogUtils.formatNumber(level / 100, "  (+", "") : ""));
                }
                alertDialogBuilder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]), selected, new VoiceDialogListener(textToSpeechManager, levels, activity));
                alertDialogBuilder.show();
                return unit;
            }
            default: {
                int noRequest = SettingsActivity.NO_REQUEST;
                try {
                    Intent intent = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
                    try {
                        defaultEngine = textToSpeechManager.tts.getDefaultEngine();
                    } catch (Exception ignored) {
                    }
                    activity.startActivity(intent.setPackage(defaultEngine));
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                    } catch (Exception e1) {
                        activity.showToast(Strings.localize("Nicht verfügbar"));
                    }
                }
                return unit;
            }
        }
    }
}
