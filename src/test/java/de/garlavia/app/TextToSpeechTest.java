/*
 * Checks TextToSpeechManager against Robolectric's ShadowTextToSpeech. It covers which language
 * and voice are selected; how speak and speakQuietly send text, request and return audio focus,
 * and run the caller's reply; and what happens when the engine is not ready, never reports back or
 * lacks the language. The manager helper sets the app language, creates an unstarted BaseActivity
 * as context and, when asked, fires the engine's onInit with SUCCESS so the manager finishes its
 * setup. Voices and language availability go into the shadow's static registry before a manager is
 * made, and each reply lambda appends to replies so tests can see whether and when it ran.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BaseActivity;
import unnamed.LanguageManager;
import unnamed.TextToSpeechManager;

/** Spoken navigation output: language, voice choice, utterances and their replies. */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {

    /**
     * Collects whatever the manager passes to its init callback; tests expect the manager itself,
     * once per init.
     */
    private final List<Object> initDone = new ArrayList<>();
    private final List<String> replies = new ArrayList<>();

    /** A manager for the app in the given language; the engine reports ready when told to. */
    private TextToSpeechManager manager(String language, boolean ready) {
        Application app = RuntimeEnvironment.getApplication();
        LanguageManager.setLanguage(app, language);
        // get() without setup() only constructs the activity for use as a context; none of its
        // lifecycle methods run.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();
        TextToSpeechManager manager = new TextToSpeechManager(activity, value -> initDone.add(value));
        // Without this onInit call the manager stays unready, which the not-ready tests rely on.
        if (ready) {
            shadowOf(manager.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return manager;
    }

    private static ShadowTextToSpeech engine(TextToSpeechManager manager) {
        return shadowOf(manager.tts);
    }

    /**
     * Builds a Voice with latency 200; extra arguments such as notInstalled become its feature
     * set.
     */
    private static Voice voice(String name, Locale locale, int quality, boolean network, String... features) {
        return new Voice(name, locale, quality, 200, network, new HashSet<>(Arrays.asList(features)));
    }

    private static List<String> names(List voices) {
        List<String> names = new ArrayList<>();
        for (Object voice : voices) {
            names.add(((Voice) voice).getName());
        }
        return names;
    }

    @Test
    public void aReplyIsSpokenInTheAppsLanguageAndAnsweredWhenDone() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        TextToSpeechManager manager = manager("de", true);
        assertEquals(Collections.singletonList(manager), initDone);
        assertEquals(Locale.GERMANY, engine(manager).getCurrentLanguage());

        manager.speak("Okay, Route wird berechnet.", () -> {
            replies.add("done");
            return Unit.INSTANCE;
        });
        assertEquals("Okay, Route wird berechnet.", engine(manager).getLastSpokenText());
        // Each speak flushes the engine queue instead of appending to it.
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine(manager).getQueueMode());
        assertEquals(1.0f, ShadowTextToSpeech.getLastParams().getFloat("volume"), 0f);
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService("audio"));
        // Speaking requests audio focus with the manager's own request object, which is the same
        // object abandoned later.
        assertEquals(manager.audioFocusRequest, audio.getLastAudioFocusRequest().audioFocusRequest);

        // the engine reports the utterance done: the reply runs once and the focus is given back
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("done"), replies);
        assertTrue(manager.activeUtterances.isEmpty());
        assertEquals(manager.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        // lastText keeps the spoken text after completion, while activeUtterances is emptied.
        assertEquals("Okay, Route wird berechnet.", manager.lastText);
    }

    @Test
    public void withoutTheAppsLanguageBritishEnglishIsTriedAndWithoutBothNothingIsSpoken() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        // No Polish language is available, so the manager falls back to Locale.UK and becomes
        // ready.
        TextToSpeechManager english = manager("pl", true);
        assertTrue(english.ready);
        assertEquals(Locale.UK, engine(english).getCurrentLanguage());

        ShadowTextToSpeech.reset();
        initDone.clear();
        // With no language available at all, ready stays false.
        TextToSpeechManager mute = manager("pl", true);
        assertFalse(mute.ready);
        // the app is told the engine is done even so
        assertEquals(Collections.singletonList(mute), initDone);
        mute.speak("Okay.", () -> {
            replies.add("not spoken");
            return Unit.INSTANCE;
        });
        mute.speakQuietly("Route abgebrochen.");
        assertNull(engine(mute).getLastSpokenText());
        ShadowLooper.idleMainLooper();
        // speak still runs its reply once the looper is idled, although nothing reached the
        // engine; speakQuietly has no reply to run.
        assertEquals(Collections.singletonList("not spoken"), replies);
    }

    @Test
    public void beforeTheEngineIsReadyOrForBlankTextOnlyTheReplyRuns() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        TextToSpeechManager waiting = manager("de", false);
        waiting.speak("Okay.", () -> {
            replies.add("early");
            return Unit.INSTANCE;
        });
        // previewVoice with null also speaks nothing while the engine is not ready.
        waiting.previewVoice(null);
        assertNull(engine(waiting).getLastSpokenText());

        TextToSpeechManager ready = manager("de", true);
        // Blank text is not spoken; the reply still runs, queued after the one from the unready
        // manager, and lastText is "" afterwards.
        ready.speak("  ", () -> {
            replies.add("blank");
            return Unit.INSTANCE;
        });
        assertNull(engine(ready).getLastSpokenText());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("early", "blank"), replies);
        assertEquals("", ready.lastText);
    }

    @Test
    public void anEngineThatNeverReportsGetsTheReplyAndTheFocusBackOnTime() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        TextToSpeechManager manager = manager("de", true);
        // Without a progress listener no completion ever arrives, so only the manager's timeouts
        // can finish the utterance.
        manager.tts.setOnUtteranceProgressListener(null);
        // 20 characters: the reply after 20 * 90 + 2500 ms, the end after 20 * 120 + 6000 ms
        manager.speak("Links halten, 200 m.", () -> {
            replies.add("timed out");
            return Unit.INSTANCE;
        });
        // At 4299 ms the reply is not due yet; the next 1 ms reaches 4300 = 20 * 90 + 2500.
        ShadowLooper.idleMainLooper(4299, TimeUnit.MILLISECONDS);
        assertTrue(replies.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("timed out"), replies);
        // 4300 + 4099 = 8399 ms, one short of the end timeout at 20 * 120 + 6000 = 8400, so the
        // utterance is still active.
        ShadowLooper.idleMainLooper(4099, TimeUnit.MILLISECONDS);
        assertEquals(1, manager.activeUtterances.size());
        // 251 more ms passes 8400: the utterance is removed and the focus is abandoned, while the
        // reply stays at one run.
        ShadowLooper.idleMainLooper(251, TimeUnit.MILLISECONDS);
        assertTrue(manager.activeUtterances.isEmpty());
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService("audio"));
        assertEquals(manager.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        assertEquals(Collections.singletonList("timed out"), replies);
    }

    @Test
    public void quietAnnouncementsAndThePreviewLeaveNoReply() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        TextToSpeechManager manager = manager("de", true);
        manager.speakQuietly("Route abgebrochen.");
        assertEquals("Route abgebrochen.", manager.lastText);
        manager.previewVoice(null);
        // The preview speaks a fixed German sample sentence but leaves lastText and pending
        // untouched.
        assertEquals("In 300 Metern rechts abbiegen. Danach der A 2 Richtung Hannover folgen.", engine(manager).getLastSpokenText());
        assertEquals("Route abgebrochen.", manager.lastText);
        assertTrue(manager.pending.isEmpty());

        // while speaking is set (or switched off) quiet announcements are skipped
        manager.speaking = true;
        manager.speakQuietly("Ziel erreicht.");
        manager.speaking = false;
        manager.enabled = false;
        manager.speakQuietly("Ziel erreicht.");
        // Only the two earlier texts reached the engine; neither skipped call added one.
        assertEquals(2, engine(manager).getSpokenTextList().size());
    }

    @Test
    public void voicesOfTheAppsLanguageAreListedBestFirst() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addVoice(voice("de-de-x-net-network", Locale.GERMANY, 500, true));
        ShadowTextToSpeech.addVoice(voice("de-de-x-low-local", Locale.GERMANY, 300, false));
        ShadowTextToSpeech.addVoice(voice("de-de-x-b-local", Locale.GERMANY, 400, false));
        ShadowTextToSpeech.addVoice(voice("de-de-x-a-local", Locale.GERMANY, 400, false));
        ShadowTextToSpeech.addVoice(voice("de-at-x-missing", new Locale("de", "AT"), 500, false, "notInstalled"));
        ShadowTextToSpeech.addVoice(voice("en-gb-x-uk-local", Locale.UK, 500, false));
        TextToSpeechManager manager = manager("de", true);
        // Local voices come before network ones, then higher quality first, then by name: a and b
        // (400) lead, low (300) follows, and the network voice is last despite its 500. The
        // Austrian voice marked notInstalled and the British voice are both left out.
        assertEquals(Arrays.asList("de-de-x-a-local", "de-de-x-b-local", "de-de-x-low-local", "de-de-x-net-network"),
                names(manager.loadVoices()));
    }

    @Test
    public void theVoiceFollowsTheSavedNameElseTheGenderSetting() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addVoice(voice("de-de-x-nfh-local", Locale.GERMANY, 400, false));
        ShadowTextToSpeech.addVoice(voice("de-de-x-deg-local", Locale.GERMANY, 400, false));
        ShadowTextToSpeech.addVoice(voice("de-de-x-dem-local", Locale.GERMANY, 400, false));
        Application app = RuntimeEnvironment.getApplication();
        // no gender set: a female voice
        TextToSpeechManager manager = manager("de", true);
        assertEquals("de-de-x-nfh-local", engine(manager).getCurrentVoice().getName());

        app.getSharedPreferences("settings", 0).edit().putString("ttsVoiceGender", "male").apply();
        manager.selectVoice();
        // With gender male the dem voice is chosen; with auto, the deg voice.
        assertEquals("de-de-x-dem-local", engine(manager).getCurrentVoice().getName());
        app.getSharedPreferences("settings", 0).edit().putString("ttsVoiceGender", "auto").apply();
        manager.selectVoice();
        assertEquals("de-de-x-deg-local", engine(manager).getCurrentVoice().getName());

        // a saved voice wins and counts a new settings version; a vanished one gives the first voice
        manager.saveVoice("de-de-x-nfh-local");
        assertEquals("de-de-x-nfh-local", engine(manager).getCurrentVoice().getName());
        manager.saveVoice("de-de-x-gone");
        assertEquals("de-de-x-deg-local", engine(manager).getCurrentVoice().getName());
        manager.saveVoice(null);
        // Each of the three saveVoice calls counted one version, giving 3, and saving null removed
        // the ttsVoice key.
        assertEquals(3, app.getSharedPreferences("settings", 0).getInt("ttsVersion", 0));
        assertFalse(app.getSharedPreferences("settings", 0).contains("ttsVoice"));
    }

    @Test
    public void theGenderIsGuessedFromTheVoiceName() {
        Locale de = Locale.GERMANY;
        // "female" holds "male": the female words are looked for first
        assertEquals(1, TextToSpeechManager.genderOf(voice("de-DE-Female-1", de, 400, false)));
        assertEquals(1, TextToSpeechManager.genderOf(voice("Anna (weiblich)", de, 400, false)));
        assertEquals(2, TextToSpeechManager.genderOf(voice("Voix Homme", de, 400, false)));
        assertEquals(2, TextToSpeechManager.genderOf(voice("Stimme männlich", de, 400, false)));
        // else the letters after "-x-": f only is female, m only male, both or neither unknown
        assertEquals(1, TextToSpeechManager.genderOf(voice("en-us-x-sfg-local", de, 400, false)));
        assertEquals(2, TextToSpeechManager.genderOf(voice("en-us-x-iom-network", de, 400, false)));
        // fmn holds both f and m, so the gender is unknown; deb holds neither.
        assertEquals(0, TextToSpeechManager.genderOf(voice("de-de-x-fmn-local", de, 400, false)));
        assertEquals(0, TextToSpeechManager.genderOf(voice("de-de-x-deb-local", de, 400, false)));
        // A name with no -x- part and no gender word also gives 0.
        assertEquals(0, TextToSpeechManager.genderOf(voice("de-DE-language", de, 400, false)));
    }

    @Test
    public void googleSpeechIsTakenWhenInstalledElseTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the package named below installed, no engine is requested, so the system default
        // is used.
        assertNull(ReflectionHelpers.getField(manager("de", false).tts, "mRequestedEngine"));
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.tts";
        shadowOf(app.getPackageManager()).installPackage(google);
        // After that package is installed, each new manager requests it by name.
        assertEquals("com.google.android.tts", ReflectionHelpers.getField(manager("de", false).tts, "mRequestedEngine"));
    }

    @Test
    public void speechGoesThroughTheLoudnessBoostUntilItIsSwitchedOff() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        TextToSpeechManager manager = manager("de", true);
        manager.speakQuietly("Route abgebrochen.");
        // While the boost is on, each utterance carries the manager's audio session id in its
        // params.
        assertTrue(manager.audioSessionId > 0);
        assertEquals(manager.audioSessionId, ShadowTextToSpeech.getLastParams().getInt("sessionId"));

        // a changed setting is taken up by the next utterance
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("ttsBoost", 0).apply();
        manager.speakQuietly("Route abgebrochen.");
        assertEquals(0, manager.boostLevel);
        // A ttsBoost of 0 sets boostLevel to 0 and leaves sessionId out of the params.
        assertFalse(ShadowTextToSpeech.getLastParams().containsKey("sessionId"));
    }

    @Test
    public void installedEnginesAreListedByPackageAndLabelAndReleaseStopsTheEngine() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "org.example.tts";
        service.serviceInfo.name = "org.example.tts.Service";
        service.serviceInfo.nonLocalizedLabel = "Example TTS";
        service.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), service);
        TextToSpeechManager manager = manager("de", true);
        // getEngines pairs each TTS service's package name with its label.
        assertEquals(Collections.singletonList(new Pair<>("org.example.tts", "Example TTS")), manager.getEngines());
        manager.release();
        // release both stops the current speech and shuts the engine down.
        assertTrue(engine(manager).isStopped());
        assertTrue(engine(manager).isShutdown());
    }
}
