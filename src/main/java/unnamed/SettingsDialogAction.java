/*
 * Opens one of SettingsActivity's text-to-speech dialogs when invoked, chosen by kind: voice list,
 * automatic-voice gender, engine list, speech rate, announcement loudness, or for any other kind
 * the engine's voice-data installer. Each dialog preselects the item matching the stored
 * preference and falls back to a fixed index when nothing matches. Choices are applied by separate
 * listener objects that receive the manager, the option arrays and the activity, so dialog
 * positions must follow the order of those arrays. Every path returns Unit.INSTANCE as Function0
 * requires.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.Voice;

import de.garlavia.app.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SettingsDialogAction implements Function0<Object> {
    /**
     * Values 0 to 4 open a dialog; any other value, negative ones included, goes to the install
     * branch.
     */
    public final int kind;

    public final SettingsActivity activity;

    public final TextToSpeechManager voiceSettings;

    public SettingsDialogAction(SettingsActivity activity, TextToSpeechManager voiceSettings, int i) {
        this.kind = i;
        this.activity = activity;
        this.voiceSettings = voiceSettings;
    }

    @Override
    public final Object invoke() {
        int i = kind;
        String defaultEngine = null;
        TextToSpeechManager textToSpeechManager = voiceSettings;
        SettingsActivity activity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0: {
                int noRequest = SettingsActivity.NO_REQUEST;
                // With no voices loaded only a toast appears and no dialog opens.
                List voices = textToSpeechManager.loadVoices();
                if (voices.isEmpty()) {
                    activity.showToast(Strings.localize("Keine Stimmen für diese Sprache installiert"));
                    return unit;
                }
                // One label per voice in list order, built from the list and the position, so
                // dialog item i stands for voices.get(i); the index check only guards against int
                // overflow.
                ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(voices, 10));
                Iterator iterator = voices.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    Voice voice = (Voice) obj;
                    labels.add(SettingsActivity.voiceLabel(voices, index) + (index == 0 ? "" : ""));
                    index = nextIndex;
                }
                String[] items = (String[]) labels.toArray(new String[0]);
                // The same IntRef goes to the item listener and the Apply listener, so both work
                // on one mutable slot seeded with the preselected index.
                Ref.IntRef selection = new Ref.IntRef();
                // Finds the position of the voice whose name equals the stored ttsVoice value: for
                // voices a, b, c with b stored the result is 1, while no match gives -1 and then
                // item 0. Reading settings throws if the activity has not set it yet.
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
                selection.element = selected < 0 ? 0 : selected;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                String str = "".concat(Strings.localize("Stimme wählen (antippen = Hörprobe)"));
                alertDialogBuilder.setTitle(str);
                alertDialogBuilder.setSingleChoiceItems((CharSequence[]) items, selection.element, new MainActivityClickListener2(selection, textToSpeechManager, voices, 8));
                alertDialogBuilder.setPositiveButton(Strings.localize("Übernehmen"), new ActionChoiceListener(textToSpeechManager, voices, selection, activity, 6));
                // Automatisch has its own listener; Cancel has none and just closes the dialog.
                alertDialogBuilder.setNeutralButton(Strings.localize("Automatisch"), new VoiceDialogListener(textToSpeechManager, activity));
                alertDialogBuilder.setNegativeButton(Strings.localize("Abbrechen"), null).show();
                return unit;
            }
            case 1: {
                int noRequest = SettingsActivity.NO_REQUEST;
                String fallbackGender = "female";
                // The array order fixes the item order: a stored auto selects item 2, while an
                // unknown value gives -1 and falls back to item 0, female.
                String[] genders = {"female", "male", "auto"};
                ArrayList labels = new ArrayList<>(3);
                for (int j = 0; j < 3; j++) {
                    labels.add(SettingsActivity.voiceGenderLabel(genders[j]));
                }
                String[] items = (String[]) labels.toArray(new String[0]);
                // The gender comes from the manager's prefs, not from the activity's settings used
                // by the voice and rate branches; a null result counts as female.
                String string = textToSpeechManager.prefs.getString("ttsVoiceGender", "female");
                int found = ArraysKt.indexOf(genders, string != null ? string : fallbackGender);
                int selected = found < 0 ? 0 : found;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                String str = "".concat(Strings.localize("Automatische Stimme"));
                alertDialogBuilder.setTitle(str);
                // The item listener gets the genders array to turn a tapped position back into a
                // value; Apply only hands the activity to DialogButtonListener.
                alertDialogBuilder.setSingleChoiceItems((CharSequence[]) items, selected, new DialogClickListener(textToSpeechManager, 7, genders));
                alertDialogBuilder.setPositiveButton(Strings.localize("Übernehmen"), new DialogButtonListener(activity, 0));
                alertDialogBuilder.setNegativeButton(Strings.localize("Abbrechen"), null).show();
                return unit;
            }
            case 2: {
                int noRequest = SettingsActivity.NO_REQUEST;
                List engines = textToSpeechManager.getEngines();
                // An empty engine list shows nothing; each entry is a pair whose second element is
                // the visible label.
                if (!engines.isEmpty()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    String title = Strings.localize("Sprach-Engine");
                    alertDialogBuilder.setTitle(title);
                    ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(engines, 10));
                    for (Pair pair : (List<Pair>) engines) {
                        Object label = pair.getSecond();
                        String suffix = Intrinsics.areEqual(pair.getFirst(), "com.google.android.tts") ? "" : "";
                        labels.add(label + suffix);
                    }
                    alertDialogBuilder.setItems((CharSequence[]) labels.toArray(new String[0]), new DialogClickListener(activity, 9, engines));
                    alertDialogBuilder.setNegativeButton(Strings.localize("Abbrechen"), null).show();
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
                    // Rates are matched within 0.01 instead of by float equality, so a stored
                    // 1.1499 still selects item 2; a missing value reads as 1.0 and selects item
                    // 1.
                    if (Math.abs(rate - sharedPreferences.getFloat("", 1.0f)) < 0.01f) {
                        break;
                    }
                    selected++;
                }
                // Unknown rate falls back to the normal tempo.
                if (selected < 0) {
                    selected = 1;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                String title = Strings.localize("Sprechtempo");
                alertDialogBuilder.setTitle(title);
                ArrayList labels = new ArrayList<>(3);
                for (int j = 0; j < 3; j++) {
                    labels.add(SettingsActivity.speechRateLabel(rates[j]));
                }
                // This dialog has no buttons; a choice goes only through the item listener, which
                // gets the rates array.
                alertDialogBuilder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]), selected, new MainActivityClickListener2(textToSpeechManager, rates, activity, 9));
                alertDialogBuilder.show();
                return unit;
            }
            case 4: {
                int noRequest = SettingsActivity.NO_REQUEST;
                int selected = 0;
                int[] levels;
                while (true) {
                    // Four entries of PAUSE_DURATIONS are compared with the stored ttsBoost value,
                    // default 1000; with no match item 2 is preselected.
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
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                String str = "".concat(Strings.localize("Lautstärke der Ansagen"));
                alertDialogBuilder.setTitle(str);
                ArrayList labels = new ArrayList<>(4);
                for (int j = 0; j < 4; j++) {
                    int level = levels[j];
                    // Labels go by threshold, and levels above zero get a suffix of level/100 in
                    // integer division: 0 reads normal, 500 reads laut with +5, 1000 reads sehr
                    // laut with +10, 1200 reads maximal with +12.
                    String levelLabel = level <= 0 ? Strings.localize("normal") : level <= 600 ? Strings.localize("laut") : level <= 1000 ? Strings.localize("sehr laut") : Strings.localize("maximal");
                    labels.add(levelLabel + (level > 0 ? "  (+" + (level / 100) + "" : ""));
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
                        // If the default engine cannot be read, the package stays null and
                        // setPackage(null) leaves the install intent open to any handler.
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
