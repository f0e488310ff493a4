/*
 * Picks the app language from a saved preference or the device locale, loads that language's JSON
 * string table from assets plus an English fallback table, and rewrites view text through those
 * tables. initLanguage and saveLanguage both end in setLanguage, which validates the code and
 * replaces the shared maps strings and fallbackStrings. translate reads those maps, and
 * translateView walks a view tree calling translate. View texts are German and serve as the lookup
 * keys, so for "de" no table is loaded and views are left as they are.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Central i18n singleton: loads JSON string tables from assets/i18n/, applies the user's
 * language preference, and translates views in place. German is the base language.
 */
public abstract class LanguageManager {

    // ---- Language catalog ---------------------------------------------------

    public static final List<LanguageEntry> languages = CollectionsKt.listOf(new LanguageEntry[] {
            new LanguageEntry("de", "Deutsch", "🇩🇪", "de-DE", Locale.GERMANY),
            new LanguageEntry("en", "English", "🇬🇧", "en-GB", Locale.UK),
            new LanguageEntry("pl", "Polski", "🇵🇱", "pl-PL", new Locale("pl", "PL")),
            new LanguageEntry("ro", "Română", "🇷🇴", "ro-RO", new Locale("ro", "RO")),
            new LanguageEntry("bg", "Български", "🇧🇬", "bg-BG", new Locale("bg", "BG")),
            new LanguageEntry("uk", "Українська", "🇺🇦", "uk-UA", new Locale("uk", "UA")),
            new LanguageEntry("ru", "Русский", "🇷🇺", "ru-RU", new Locale("ru", "RU")),
            new LanguageEntry("tr", "Türkçe", "🇹🇷", "tr-TR", new Locale("tr", "TR")),
            new LanguageEntry("lt", "Lietuvių", "🇱🇹", "en-GB", new Locale("lt", "LT")),
            new LanguageEntry("cs", "Čeština", "🇨🇿", "cs-CZ", new Locale("cs", "CZ")),
            new LanguageEntry("fr", "Français", "🇫🇷", "fr-FR", Locale.FRANCE),
            new LanguageEntry("it", "Italiano", "🇮🇹", "it-IT", Locale.ITALY),
            new LanguageEntry("es", "Español", "🇪🇸", "es-ES", new Locale("es", "ES")),
            new LanguageEntry("nl", "Nederlands", "🇳🇱", "nl-NL", new Locale("nl", "NL")),
            new LanguageEntry("hu", "Magyar", "🇭🇺", "hu-HU", new Locale("hu", "HU")),
            new LanguageEntry("sk", "Slovenčina", "🇸🇰", "sk-SK", new Locale("sk", "SK")),
            new LanguageEntry("hr", "Hrvatski", "🇭🇷", "en-GB", new Locale("hr", "HR")),
            new LanguageEntry("sl", "Slovenščina", "🇸🇮", "sl-SI", new Locale("sl", "SI")),
            new LanguageEntry("pt", "Português", "🇵🇹", "pt-PT", new Locale("pt", "PT")),
            new LanguageEntry("el", "Ελληνικά", "🇬🇷", "el-GR", new Locale("el", "GR")),
            new LanguageEntry("da", "Dansk", "🇩🇰", "da-DK", new Locale("da", "DK")),
            new LanguageEntry("sv", "Svenska", "🇸🇪", "sv-SE", new Locale("sv", "SE")),
            new LanguageEntry("nb", "Norsk", "🇳🇴", "nb-NO", new Locale("nb", "NO")),
            new LanguageEntry("fi", "Suomi", "🇫🇮", "fi-FI", new Locale("fi", "FI")),
            new LanguageEntry("lv", "Latviešu", "🇱🇻", "en-GB", new Locale("lv", "LV")),
            new LanguageEntry("et", "Eesti", "🇪🇪", "et-EE", new Locale("et", "EE")),
            new LanguageEntry("sr", "Srpski", "🇷🇸", "en-GB", new Locale("sr", "RS")),
            new LanguageEntry("sq", "Shqip", "🇦🇱", "en-GB", new Locale("sq", "AL")),
            new LanguageEntry("mk", "Македонски", "🇲🇰", "en-GB", new Locale("mk", "MK"))
    });

    /**
     * setLanguage only ever stores a catalog code or "de" here; volatile so translateView on
     * another thread sees a change.
     */
    public static volatile String languageCode = "de";
    /**
     * Code whose tables are loaded; null until setLanguage first runs.
     */
    public static String currentLanguage;

    /**
     * Typed as Object but read back as a Map from German source text to translation; empty for
     * German.
     */
    public static Object strings = MapsKt.emptyMap();
    /**
     * English table consulted when strings has no entry; kept empty when the active language is
     * German or English.
     */
    public static Object fallbackStrings = MapsKt.emptyMap();

    /**
     * Linear scan by code; with no match it returns the first catalog entry, which is German.
     */
    public static LanguageEntry findCurrentLanguage() {
        for (LanguageEntry lang : languages)
            if (lang.code.equals(languageCode)) return lang;
        return languages.get(0); // Default to German
    }

    /**
     * A saved "lang" preference wins, and the device locale is used only when none is saved.
     * setLanguage validates the result again, so a stale saved code still ends up as a catalog
     * code.
     */
    public static void initLanguage(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("settings", 0);
        String lang = prefs.getString("lang", null);
        if (lang == null) {
            // Try to auto-detect language from device, fallback to German
            String deviceLang = Locale.getDefault().getLanguage();
            // Map similar languages
            if (deviceLang != null) {
                // Folds device languages without their own entry onto a close catalog language,
                // e.g. "bs" is treated as "hr" and "nn" or "no" as "nb".
                switch (deviceLang) {
                    case "bs":
                        deviceLang = "hr";
                        break;
                    case "sh":
                    case "cnr":
                        deviceLang = "sr";
                        break;
                    case "nn":
                    case "no":
                        deviceLang = "nb";
                        break;
                }
            }
            // Verify the language is in our supported list
            Object found = null;

            // Matches the bare language code only, so "pt" from any region matches the Portuguese
            // entry; an unsupported code such as "ja" falls to German.
            Iterator<LanguageEntry> iterator = languages.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                LanguageEntry entry = (LanguageEntry) element;
                boolean matches = entry.code.equals(deviceLang);
                if (!matches) continue;
                found = element;
                break;
            }
            LanguageEntry match = (LanguageEntry) found;

            if (match != null) {
                lang = deviceLang;
            } else {
                lang = "de"; // fallback to German
            }
        }

        // Skips reloading when the code is already loaded; on the first call currentLanguage is
        // null, so the tables load then.
        if (!lang.equals(currentLanguage)) {
            setLanguage(ctx, lang);
        }
    }

    public static void setLanguage(Context ctx, String code) {
        Map emptyStrings = MapsKt.emptyMap();

        boolean isValid = false;
        List<LanguageEntry> entries = languages;

        String requested = code;

        if (entries == null || entries.isEmpty()) isValid = false;
        // isValid is reassigned on each entry and the loop stops at the first match, so it ends
        // true only when some code equals the request; an empty catalog leaves it false. Example:
        // "xx" matches nothing and becomes "de".
        for (LanguageEntry it : entries) {
            String entryCode = it.code;
            isValid = entryCode.equals(requested);
            if (!isValid) continue;
            isValid = true;
            break;
        }
        if (!isValid) code = "de"; // fallback to German
        languageCode = code;

        // German needs no table because view texts are already German; other codes load
        // i18n/<code>.json, which is empty if the asset is missing.
        strings = Intrinsics.areEqual(languageCode, "de") ? emptyStrings : loadStrings(ctx, languageCode);
        // Example: "pl" loads pl.json as primary and en.json as fallback; "en" loads only en.json
        // and keeps the fallback empty.
        fallbackStrings = (Intrinsics.areEqual(languageCode, "de") || Intrinsics.areEqual(languageCode, "en")) ? emptyStrings : loadStrings(ctx, "en");
        currentLanguage = languageCode;
    }

    // ---- String sources -----------------------------------------------------

    public static String translate(String key) {
        // Primary table first, then English; null when neither has the key, and translateView then
        // keeps the original text. Blank values were dropped at load time, so a blank Polish entry
        // falls through to English.
        String str = (String) ((Map) strings).get(key);
        return str != null ? str : (String) ((Map) fallbackStrings).get(key);
    }

    /**
     * Any failure, such as a missing asset or bad JSON, yields an empty map, so the language shows
     * untranslated text instead of crashing.
     */
    public static Map loadStrings(Context ctx, String code) {
        try {
            InputStream input;
            input = ctx.getAssets().open("i18n/" + code + ".json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8), 8192);
            String fullText;
            // On a read error the reader is closed through closeFinally, which keeps the read
            // error as the primary exception, and that error then reaches the outer catch; on
            // success the reader is closed explicitly below.
            try {
                fullText = TextStreamsKt.readText(reader);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(reader, th);
                    throw th2;
                }
            }
            reader.close();

            JSONObject json = new JSONObject(fullText);
            Iterator<String> iterator = json.keys();
            Sequence sequence = SequencesKt.asSequence(iterator);
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (Iterator keys = sequence.iterator(); keys.hasNext(); ) {
                Object next = keys.next();
                // optString turns non-string values into their string form, so a number or nested
                // object still produces an entry.
                linkedHashMap.put(next, json.optString((String) next));
            }

            // Second pass drops blank or whitespace-only values, e.g. {"Ja": " "} yields no entry,
            // letting translate reach the English fallback.
            Map destination = new LinkedHashMap();
            for (Map.Entry element : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                String value = (String) element.getValue();
                if (StringsKt.isBlank(value))
                    continue;
                destination.put(element.getKey(), element.getValue());
            }
            return destination;
        } catch (Exception e) {
            // A missing or malformed table leaves the language without entries
        }
        return MapsKt.emptyMap();
    }

    // ---- Persistence --------------------------------------------------------

    public static void saveLanguage(Context ctx, String code) {
        // The raw code is stored before validation, so an unknown code is saved as is and turned
        // into "de" again by setLanguage on each start.
        SharedPreferences prefs = ctx.getSharedPreferences("settings", 0);
        prefs.edit().putString("lang", code).apply();
        setLanguage(ctx, code);
    }

    // ---- View translation ---------------------------------------------------

    /**
     * Recursively applies translations to all TextViews (text and hint, using the original German
     * text as the translation key), content descriptions, and — for {@link ViewGroup} containers —
     * their children.
     */
    public static void translateView(View view) {
        // German texts are the keys, so nothing changes for "de"; a null view is ignored.
        if (view == null || Intrinsics.areEqual(languageCode, "de")) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // Text and hint are each looked up by their full current string; blank strings are
            // skipped and strings without a translation stay unchanged.
            if (text != null) {
                String str = text.toString();
                if (str != null) {
                    String key = StringsKt.isBlank(str) ? null : str;
                    if (key != null) {
                        String translation = translate(key);
                        if (translation != null) textView.setText(translation);
                    }
                }
            }
            CharSequence hint = textView.getHint();
            if (hint != null) {
                String hintText = hint.toString();
                if (hintText != null) {
                    String key = StringsKt.isBlank(hintText) ? null : hintText;
                    if (key != null) {
                        String translation = translate(key);
                        if (translation != null) textView.setHint(translation);
                    }
                }
            }
        }
        // Content descriptions are translated on every view type, not only on TextViews.
        CharSequence contentDescription = view.getContentDescription();
        if (contentDescription != null) {
            String description = contentDescription.toString();
            if (description != null) {
                String key = StringsKt.isBlank(description) ? null : description;
                if (key != null) {
                    String translation = translate(key);
                    if (translation != null) view.setContentDescription(translation);
                }
            }
        }
        // Depth-first over the children, so a call on a layout root translates the whole tree.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                translateView(viewGroup.getChildAt(i));
            }
        }
    }
}
