/*
 * Drives text-to-speech for spoken replies and announcements. The constructor picks an engine and
 * sets up a loudness boost. onInit then sets the language, voice, rate and pitch and marks the
 * manager ready. The speak methods all route through speakInternal. Each utterance gets its own
 * id, which is registered with UtteranceTracker, added to activeUtterances and covered by delayed
 * timeout tasks. Audio focus is requested when that set goes from empty to one id, and released
 * soon after onUtteranceDone empties it. Reply callbacks wait in pending under their id until
 * completeCallback removes and posts them. Voice choice combines saved preferences, the app
 * language and a gender guess made from the voice name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TextToSpeechManager implements TextToSpeech.OnInitListener {
    public final Context context;
    public final SharedPreferences prefs;
    public final TextToSpeech tts;
    public final Converter callback;
    /**
     * Main-thread handler for every callback and timeout this class posts.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reply callbacks keyed by utterance id; this class reads and writes it only inside
     * synchronized(pending).
     */
    public final LinkedHashMap<String, Function0> pending = new LinkedHashMap();
    public final AudioManager audioManager;
    public final AudioAttributes audioAttributes;
    public final AudioFocusRequest audioFocusRequest;
    /**
     * Ids that were spoken but not yet reported done, guarded by their own lock. The set's change
     * from empty to non-empty and back drives audio focus.
     */
    public final LinkedHashSet<String> activeUtterances = new LinkedHashSet();
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Session the enhancer is attached to; 0 means none, and speakInternal passes it to the engine
     * only when it is positive.
     */
    public int audioSessionId;
    /**
     * Boost value last applied; it starts at -1 and is compared with the preference in
     * speakInternal to detect changes.
     */
    public int boostLevel;
    public String lastText;
    /**
     * Set only in onInit, and true only once the engine has accepted a language.
     */
    public boolean ready;
    /**
     * Read without locking in speakQuietly; volatile makes writes from other threads visible
     * there.
     */
    public volatile boolean speaking;
    public boolean enabled;
    public static final int[] PAUSE_DURATIONS = {0, 600, 1000, 1500};

    public TextToSpeechManager(BaseActivity baseActivity, Converter prefToggleListener) {
        this.callback = prefToggleListener;
        Context applicationContext = baseActivity.getApplicationContext();
        this.context = applicationContext;
        this.prefs = applicationContext.getSharedPreferences("settings", 0);
        this.enabled = true;
        this.lastText = "";
        Object systemService = applicationContext.getSystemService("audio");
        this.audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(12).setContentType(1).build();
        this.audioAttributes = attributes;
        this.audioFocusRequest = new AudioFocusRequest.Builder(3).setAudioAttributes(attributes).setOnAudioFocusChangeListener(new UnnamedFocusListener()).build();
        this.boostLevel = -1;
        // Engine choice: the saved ttsEngine, else a fixed engine package if getPackageInfo finds
        // it installed (the call throws otherwise), else the system default engine.
        String string = this.prefs.getString("ttsEngine", null);
        if (string == null) {
            String str = "com.google.android.tts";
            try {
                this.context.getPackageManager().getPackageInfo("com.google.android.tts", 0);
            } catch (Exception unused) {
                str = null;
            }
            string = str;
        }
        // With this as the listener, onInit runs later and asynchronously; until then ready stays
        // false and nothing is spoken.
        this.tts = string != null ? new TextToSpeech(this.context, this, string) : new TextToSpeech(this.context, this);
        UtteranceTracker.INSTANCE.init(this.context);
        updateLoudness();
    }

    /** Applies the "ttsBoost" preference as gain of a LoudnessEnhancer on its own audio session. */
    public final void updateLoudness() {
        // Gain in millibels, the unit LoudnessEnhancer.setTargetGain takes; the default is 1000.
        int i = this.prefs.getInt("ttsBoost", 1000);
        this.boostLevel = i;
        // Zero or negative turns the boost off but keeps the enhancer and its session, so a later
        // positive value reuses them.
        if (i <= 0) {
            try {
                LoudnessEnhancer loudnessEnhancer = this.loudnessEnhancer;
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setEnabled(false);
                    return;
                }
                return;
            } catch (Exception unused) {
                return;
            }
        }
        // The enhancer is created lazily on a freshly generated session id. A non-positive id or
        // any failure leaves no enhancer and session 0, so speech plays unboosted.
        if (this.loudnessEnhancer == null) {
            try {
                AudioManager audioManager = this.audioManager;
                if (audioManager == null) {
                    return;
                }
                int sessionId = audioManager.generateAudioSessionId();
                if (sessionId <= 0) {
                    return;
                }
                this.loudnessEnhancer = new LoudnessEnhancer(sessionId);
                this.audioSessionId = sessionId;
            } catch (Throwable unused2) {
                this.loudnessEnhancer = null;
                this.audioSessionId = 0;
                return;
            }
        }
        // Errors while setting the gain are swallowed, so a failed boost never stops speech.
        try {
            LoudnessEnhancer loudnessEnhancer2 = this.loudnessEnhancer;
            if (loudnessEnhancer2 != null) {
                loudnessEnhancer2.setTargetGain(i);
            }
            LoudnessEnhancer loudnessEnhancer3 = this.loudnessEnhancer;
            if (loudnessEnhancer3 != null) {
                loudnessEnhancer3.setEnabled(true);
            }
        } catch (Exception unused3) {
        }
    }

    /**
     * Speaks a reply that expects a result. If the engine is not ready or the text is blank, the
     * supplier is still posted to the main thread, so the caller gets an answer anyway.
     */
    public final void speak(String str, Function0 resultSupplier) {
        Intrinsics.checkNotNullParameter(str, "text");
        if (!this.ready || StringsKt.isBlank(str)) {
            if (resultSupplier != null) {
                this.mainHandler.post(new CallbackRunnable(resultSupplier, 0));
                return;
            }
            return;
        }
        this.lastText = str;
        // The nanoTime suffix keeps ids distinct between calls, so pending and activeUtterances do
        // not merge two utterances.
        String str2 = "lkw-reply-" + System.nanoTime();
        if (resultSupplier != null) {
            synchronized (this.pending) {
                this.pending.put(str2, resultSupplier);
            }
            // The timeout scales with length: 20 characters give 20*90+2500 = 4300 ms before the
            // task for this id runs.
            this.mainHandler.postDelayed(new UtteranceTask(this, str2, 0), (str.length() * 90L) + 2500L);
        }
        speakInternal(str, str2);
    }

    /**
     * Fire-and-forget announcement with no callback. It is skipped while disabled, not ready or
     * speaking, and for blank text.
     */
    public final void speakQuietly(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
        if (this.ready && this.enabled && !this.speaking) {
            if (StringsKt.isBlank(str)) {
                return;
            }
            this.lastText = str;
            speakInternal(str, "lkw-" + System.nanoTime());
        }
    }

    public final void speakInternal(String str, String str2) {
        // The safety delay grows with length: 20 characters give 20*120+6000 = 8400 ms.
        long length = (str.length() * 120L) + 6000L;
        UtteranceTracker utteranceTracker = UtteranceTracker.INSTANCE;
        Intrinsics.checkNotNullParameter(str2, "id");
        Handler handler;
        // Under the tracker lock, the id is registered and the tracker's scheduled cleanupTask is
        // removed before the per-id timeout is posted.
        synchronized (utteranceTracker) {
            try {
                UtteranceTracker.pendingIds.add(str2);
                UtteranceTracker.prepare();
                handler = UtteranceTracker.handler;
                handler.removeCallbacks(UtteranceTracker.cleanupTask);
                UtteranceTracker.finish();
            } catch (Throwable th) {
                throw th;
            }
        }
        handler.postDelayed(new RunnableWrapper(4, str2), length);
        boolean wasEmpty = false;
        // Only the first id added to an empty set requests audio focus; overlapping utterances
        // share the focus already held.
        synchronized (this.activeUtterances) {
            try {
                if (this.activeUtterances.isEmpty()) {
                    wasEmpty = true;
                }
                this.activeUtterances.add(str2);
            } catch (Throwable th2) {
                throw th2;
            }
        }
        if (wasEmpty) {
            try {
                AudioManager audioManager = this.audioManager;
                if (audioManager != null) {
                    audioManager.requestAudioFocus(this.audioFocusRequest);
                }
            } catch (Exception unused) {
            }
        }
        // A second timeout for the same id on the main handler, with the same delay, mode 1.
        this.mainHandler.postDelayed(new UtteranceTask(this, str2, 1), length);
        TextToSpeech textToSpeech = this.tts;
        Bundle bundle = new Bundle();
        // Reapplies the boost if the preference changed since the last updateLoudness call.
        if (this.prefs.getInt("ttsBoost", 1000) != this.boostLevel) {
            updateLoudness();
        }
        bundle.putFloat("volume", 1.0f);
        // The session id is passed only when an enhancer session exists and the boost is on, so
        // this audio goes through the enhancer.
        if (this.audioSessionId > 0 && this.prefs.getInt("ttsBoost", 1000) > 0) {
            bundle.putInt("sessionId", this.audioSessionId);
        }
        // The id is passed along so the engine's progress events name this utterance.
        textToSpeech.speak(str, 0, bundle, str2);
    }

    /**
     * Null ids are ignored. Because the supplier is removed under the lock, only the first call
     * for an id finds it, and later calls post nothing.
     */
    public final void completeCallback(String str) {
        Function0 resultSupplier;
        if (str == null) {
            return;
        }
        synchronized (this.pending) {
            resultSupplier = this.pending.remove(str);
        }
        if (resultSupplier != null) {
            this.mainHandler.post(new CallbackRunnable(resultSupplier, 1));
        }
    }

    /**
     * Schedules the tracker removal 400 ms later. If this was the last active id,
     * AudioFocusRelease is posted 250 ms later.
     */
    public final void onUtteranceDone(String str) {
        boolean isEmpty = false;
        if (str != null) {
            UtteranceTracker.INSTANCE.scheduleRemoval(str, 400L);
            synchronized (this.activeUtterances) {
                try {
                    this.activeUtterances.remove(str);
                    isEmpty = this.activeUtterances.isEmpty();
                } catch (Throwable th) {
                    throw th;
                }
            }
            if (isEmpty) {
                this.mainHandler.postDelayed(new AudioFocusRelease(this), 250L);
            }
        }
    }

    /**
     * Requires ready. A given voice is set on the engine and stays set after the sample. The
     * sample goes straight to speakInternal, bypassing the enabled and speaking checks of
     * speakQuietly.
     */
    public final void previewVoice(Voice voice) {
        if (!this.ready) {
            return;
        }
        if (voice != null) {
            try {
                this.tts.setVoice(voice);
            } catch (Exception unused) {
            }
        }
        speakInternal(Strings.localize("In 300 Metern rechts abbiegen. Danach der A 2 Richtung Hannover folgen."), "lkw-preview-" + System.nanoTime());
    }

    /**
     * Stops and shuts down the engine first, then gives up audio focus and frees the enhancer; the
     * tts instance can't be used after this.
     */
    public final void release() {
        TextToSpeech textToSpeech = this.tts;
        textToSpeech.stop();
        textToSpeech.shutdown();
        try {
            AudioManager audioManager = this.audioManager;
            if (audioManager != null) {
                audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
            }
        } catch (Exception unused) {
        }
        try {
            LoudnessEnhancer loudnessEnhancer = this.loudnessEnhancer;
            if (loudnessEnhancer != null) {
                loudnessEnhancer.release();
            }
        } catch (Exception unused2) {
        }
        this.loudnessEnhancer = null;
    }

    /** Stops the current announcement. */
    public final void stop() {
        this.tts.stop();
    }

    /** Picks the voice again from the saved settings and lets it speak the sample sentence. */
    public final void restart(Voice voice) {
        selectVoice();
        previewVoice(voice);
    }

    /**
     * Returns each installed engine as a Pair of package name and display label; any failure
     * yields an empty list.
     */
    public final List getEngines() {
        try {
            Iterable<TextToSpeech.EngineInfo> engines = this.tts.getEngines();
            Intrinsics.checkNotNullExpressionValue(engines, "getEngines(...)");
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(engines, 10));
            Iterator<TextToSpeech.EngineInfo> it = engines.iterator();
            while (it.hasNext()) {
                TextToSpeech.EngineInfo next = it.next();
                arrayList.add(new Pair(next.name, next.label));
            }
            return arrayList;
        } catch (Exception unused) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Keeps only voices whose locale language equals the current app language and that lack the
     * notInstalled feature, then sorts them with the composed comparators. A null voice set gives
     * an empty list, and so does an error.
     */
    public final List loadVoices() {
        try {
            String language = LanguageManager.findCurrentLanguage().locale.getLanguage();
            Iterable voices = this.tts.getVoices();
            if (voices == null) {
                voices = SetsKt.emptySet();
            }
            ArrayList arrayList = new ArrayList();
            for (Object obj : voices) {
                if (Intrinsics.areEqual(((Voice) obj).getLocale().getLanguage(), language)) {
                    arrayList.add(obj);
                }
            }
            ArrayList arrayList2 = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Voice voice = (Voice) it.next();
                if (!voice.getFeatures().contains("notInstalled")) {
                    arrayList2.add(voice);
                }
            }
            return CollectionsKt.sortedWith(arrayList2, new ComparatorAdapter(6, new ComparatorAdapter(5, new LengthComparator(26))));
        } catch (Exception unused) {
            return CollectionsKt.emptyList();
        }
    }

    public final void selectVoice() {
        Voice voice;
        Voice obj;
        Object next;
        List voices = loadVoices();
        String string = this.prefs.getString("ttsVoice", null);
        // A saved voice name wins. If that voice is not among the loaded ones, voice stays null
        // and the first voice is used below.
        if (string != null) {
            Iterator it = voices.iterator();
            next = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next2 = it.next();
                if (Intrinsics.areEqual(((Voice) next2).getName(), string)) {
                    next = next2;
                    break;
                }
            }
            voice = (Voice) next;
        } else {
            String string2 = this.prefs.getString("ttsVoiceGender", "female");
            if (string2 == null) {
                string2 = "female";
            }
            if (voices.isEmpty()) {
                obj = null;
            } else {
                // auto takes the first voice in sorted order.
                if (string2.equals("auto")) {
                    next = CollectionsKt.firstOrNull(voices);
                } else {
                    // i is the wanted gender code from genderOf, and i2 is the opposite code.
                    int i = string2.equals("male") ? 2 : 1;
                    int i2 = i == 1 ? 2 : 1;
                    Iterator it2 = voices.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            next = null;
                            break;
                        }
                        next = it2.next();
                        if (genderOf((Voice) next) == i) {
                            break;
                        }
                    }
                    Voice voice2 = (Voice) next;
                    if (voice2 != null) {
                        next = voice2;
                    } else {
                        // The second pass accepts any voice not of the opposite gender, which
                        // means an unknown one. Example: with the preference male and voices
                        // [female A, unknown B], no male voice is found, A is excluded and B is
                        // chosen.
                        Iterator it3 = voices.iterator();
                        while (true) {
                            if (!it3.hasNext()) {
                                next = null;
                                break;
                            }
                            next = it3.next();
                            if (genderOf((Voice) next) != i2) {
                                break;
                            }
                        }
                        Voice voice3 = (Voice) next;
                        if (voice3 != null) {
                            next = voice3;
                        } else {
                            next = CollectionsKt.firstOrNull(voices);
                        }
                    }
                }
                obj = (Voice) next;
            }
            voice = obj;
        }
        // Also covers an empty preference search and a saved name that no longer exists.
        if (voice == null) {
            voice = (Voice) CollectionsKt.firstOrNull(voices);
        }
        if (voice != null) {
            // setVoice failures are ignored, and the engine keeps its previous voice.
            try {
                this.tts.setVoice(voice);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * A null name clears the saved voice, so the gender preference applies again. Every save bumps
     * ttsVersion and reapplies the voice at once.
     */
    public final void saveVoice(String str) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (str == null) {
            editor.remove("ttsVoice");
        } else {
            editor.putString("ttsVoice", str);
        }
        editor.putInt("ttsVersion", this.prefs.getInt("ttsVersion", 0) + 1).apply();
        selectVoice();
    }

    @Override
    public final void onInit(int i) {
        // Only a successful init configures anything; otherwise ready stays false.
        if (i == 0) {
            int languageResult = this.tts.setLanguage(LanguageManager.findCurrentLanguage().locale);
            // If the engine rejects the app language, UK English is tried; ready ends up true only
            // if one of the two was accepted.
            if (languageResult == -1 || languageResult == -2) {
                languageResult = this.tts.setLanguage(Locale.UK);
            }
            this.ready = (languageResult == -1 || languageResult == -2) ? false : true;
            // Voice, rate and pitch come from preferences after the language is set.
            selectVoice();
            this.tts.setSpeechRate(this.prefs.getFloat("ttsRate", 1.0f));
            this.tts.setPitch(this.prefs.getFloat("ttsPitch", 1.0f));
            try {
                this.tts.setAudioAttributes(this.audioAttributes);
            } catch (Exception unused) {
            }
            // The progress listener is installed last, and then the callback, if any, is told the
            // manager is set up.
            this.tts.setOnUtteranceProgressListener(new ProgressListenerAdapter(this));
            Converter converter = this.callback;
            if (converter != null) {
                converter.convert(this);
            }
        }
    }

    /** Guesses a voice's gender from its name: 1 female, 2 male, 0 unknown. */
    public static int genderOf(Voice voice) {
        String name = voice.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = name.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // Female hints are checked first because "male" is a substring of "female"; reversed,
        // every female name would match male.
        List femaleHints = CollectionsKt.listOf(new String[]{"female", "weiblich", "woman", "frau", "femme"});
        if (!femaleHints.isEmpty()) {
            Iterator it = femaleHints.iterator();
            while (it.hasNext()) {
                if (StringsKt.contains(lowerCase, (String) it.next(), false)) {
                    return 1;
                }
            }
        }
        List maleHints = CollectionsKt.listOf(new String[]{"male", "m\u00e4nnlich", "mann", "homme"});
        if (!maleHints.isEmpty()) {
            Iterator it2 = maleHints.iterator();
            while (it2.hasNext()) {
                if (StringsKt.contains(lowerCase, (String) it2.next(), false)) {
                    return 2;
                }
            }
        }
        // Fallback for names with an -x- tag: the letters after it decide only when exactly one of
        // f and m occurs. Example: "en-us-x-abf-local" gives the group "abf" and so 1; a group
        // with both letters or neither gives 0.
        Pattern pattern = Pattern.compile("-x-([a-z]+)");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        Matcher matcher = pattern.matcher(lowerCase);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        RegexMatch match = MatcherUtil.find(matcher, 0, lowerCase);
        String str = match != null ? (String) CollectionsKt.getOrNull(match.groups(), 1) : null;
        if (str != null) {
            boolean hasF = StringsKt.contains(str, "f", false);
            boolean hasM = StringsKt.contains(str, "m", false);
            if (hasF && !hasM) {
                return 1;
            }
            if (hasM && !hasF) {
                return 2;
            }
        }
        return 0;
    }
}
