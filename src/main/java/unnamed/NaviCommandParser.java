/*
 * Interprets command text: findWakeWordMatch locates an accepted wake word, extractQuery returns
 * what follows it, normalizeText lower-cases and strips punctuation and filler phrases, and
 * extractDestination takes the place out of a navigation command. The patterns and word lists hold
 * only lower-case words, and all matching here is case-sensitive, so text must be lower-cased
 * first, as normalizeText does, for capitalised words to match. All shared state is static
 * patterns and collections built once when the class loads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class NaviCommandParser {
    /**
     * Group 1 is an optional greeting that must be followed by at least one space or punctuation
     * mark; the lookarounds forbid a letter or digit next to the wake word, so "navigation" and
     * "xnavi" do not match.
     */
    public static final Regex wakeWordPattern = new Regex("(?:(?<![\\p{L}\\p{N}])(hallo|halo|hello|hey|hi|okay|ok|cześć|salut|merhaba|labas|ahoj|привет|привіт|здравей|хей|алло|ало)[\\s,.!?]+)?(?<![\\p{L}\\p{N}])(?:navi|navy|nawi|nabi|navis|нави|наві|навы)(?![\\p{L}\\p{N}])");
    /**
     * Characters extractQuery trims from both ends of the query, including the en dash.
     */
    public static final char[] separators = {' ', ',', '.', '!', '?', ':', ';', '-', '–'};
    /**
     * Single tokens that may stand before a wake word that has no greeting.
     */
    public static final Set fillerWords = SetsKt.setOf("äh", "ähm", "öhm", "hm", "also", "ja", "na", "so", "und", "ok", "okay", "hey", "hallo", "halo", "hello", "hi", "he", "ну", "так", "эй");
    /**
     * Order matters because phrases are removed one after another: "kannst du mir" must come
     * before "kannst du", or removing the shorter one first would leave "mir" behind.
     */
    public static final List fillerPhrases = CollectionsKt.listOf("hey navi", "hallo navi", "okay navi", "ok navi", "navi", "äh", "ähm", "öhm", "hm", "bitte", "mal", "doch", "jetzt", "kannst du mir", "kannst du", "könntest du mir", "könntest du", "würdest du", "ich möchte", "ich will", "ich würde gern", "ich würde gerne", "zeig mir", "sag mir", "please", "hey", "can you", "could you", "would you", "i want to", "i'd like to", "i would like to", "tell me", "show me", "okay", "ok");
    /**
     * Anchored at the start and requiring a space or the end after the match, so "fahrer" fails;
     * listing "zu der" before "zu" makes "fahr zu der post" yield "post" rather than "der post".
     */
    public static final Regex navigationPattern = new Regex("^(navigiere|navigier|navigation|fahre|fahr|fahren|route|bring|bringe|führe|führ|zeig|ziel|neues ziel|navigate|drive|take|go|route|directions|head)( (mich|uns|me|us))?( (nach|zu der|zu dem|zu|zum|zur|in die|in den|ins|ans|an die|an den|auf die|richtung|to|towards|for))?( |$)");

    public static String extractQuery(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        MatchResult match = findWakeWordMatch(text);
        if (match == null) {
            return null;
        }
        // getRange().getLast() is inclusive, hence the +1 to start right after the wake word.
        String substring = text.substring(match.getRange().getLast() + 1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        char[] chars = separators;
        int length = substring.length() - 1;
        int i = 0;
        int fromEnd = 0;
        // Trim separator characters from both ends
        while (i <= length) {
            // fromEnd switches the scan from the front index i to the back index length once the
            // first non-separator is found; the loop ends at the first non-separator seen from the
            // back or when the indices cross.
            boolean isSeparator = ArraysKt.contains(chars, substring.charAt(fromEnd == 0 ? i : length));
            if (fromEnd == 0) {
                if (isSeparator) {
                    i++;
                } else {
                    fromEnd = 1;
                }
            } else if (!isSeparator) {
                break;
            } else {
                length--;
            }
        }
        // Example: "hey navi, wie spät?" gives "wie spät"; an empty or all-separator remainder, as
        // in "hallo navi!", gives an empty string, not null.
        return substring.subSequence(i, length + 1).toString();
    }

    public static boolean startsWithAny(String text, String... prefixes) {
        for (String prefix : prefixes) {
            // An empty prefix matches any text, and an empty prefixes array returns false.
            if (StringsKt.startsWith(text, prefix, false)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsWholeWord(String text, String... words) {
        for (String word : words) {
            Intrinsics.checkNotNullParameter(word, "literal");
            // Quoting makes regex metacharacters in the word match literally.
            String quote = Pattern.quote(word);
            Intrinsics.checkNotNullExpressionValue(quote, "quote(...)");
            // Only a single space or the ends of the text count as boundaries, so "berlin," does
            // not contain "berlin" until its punctuation is turned into spaces.
            String pattern = "(^| )" + quote + "( |$)";
            Intrinsics.checkNotNullParameter(pattern, "pattern");
            Pattern compile = Pattern.compile(pattern);
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            Intrinsics.checkNotNullParameter(text, "input");
            if (compile.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    public static String extractDestination(String str) {
        Intrinsics.checkNotNullParameter(str, "n");
        // Because of the ^ anchor, find only succeeds for a command at the very start.
        MatchResult firstMatch = navigationPattern.find(str, 0);
        if (firstMatch == null) {
            return null;
        }
        String substring = str.substring(firstMatch.getRange().getLast() + 1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        String trim = StringsKt.trim(substring).toString();
        // Each article is removed at most once, in this order, so "the die post" becomes "post"
        // but "die the post" becomes "the post".
        String removePrefix = StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.removePrefix(trim, "the "), "die "), "den ");
        // A command without a place, such as "navigiere zu", leaves nothing and returns null.
        if (StringsKt.isBlank(removePrefix)) {
            return null;
        }
        return StringsKt.trim(removePrefix).toString();
    }

    public static String normalizeText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // Locale.ROOT keeps lower-casing independent of the device language.
        String lowerCase = text.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        Pattern compile = Pattern.compile("[.,!?;:\"„“”«»]");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        String replaceAll = compile.matcher(lowerCase).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        Pattern compile2 = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(compile2, "compile(...)");
        String replaceAll2 = compile2.matcher(replaceAll).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(replaceAll2, "replaceAll(...)");
        // Padding with spaces lets the " phrase " form also match at the very start and end.
        String wrap = " " + StringsKt.trim(replaceAll2).toString() + " ";
        for (Object phrase : fillerPhrases) {
            wrap = StringsKt.replace(wrap, " " + (String) phrase + " ", " ", false);
        }
        // A second pass is needed because replace skips matches that share a space: in " bitte
        // bitte " the first pass leaves " bitte ", which this pass removes.
        for (Object phrase : fillerPhrases) {
            wrap = StringsKt.replace(wrap, " " + (String) phrase + " ", " ", false);
        }
        Pattern compile3 = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(compile3, "compile(...)");
        Intrinsics.checkNotNullParameter(wrap, "input");
        // Collapses the double spaces left by removals before the final trim.
        String replaceAll3 = compile3.matcher(wrap).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(replaceAll3, "replaceAll(...)");
        return StringsKt.trim(replaceAll3).toString();
    }

    // Accepts a wake word that follows a greeting, or that is preceded by at most two filler words.
    public static MatchResult findWakeWordMatch(String str) {
        Iterator matches = wakeWordPattern.findAll(str, 0).iterator();
        outer:
        while (matches.hasNext()) {
            MatchResult regexMatch = (MatchResult) matches.next();
            // Group 1 holds the greeting; a greeted match is accepted whatever text comes before
            // it.
            if (regexMatch.getGroups().get(1) != null) {
                return regexMatch;
            }
            // Everything before the match counts, not only the word right before it.
            String substring = str.substring(0, regexMatch.getRange().getFirst());
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            String lowerCase = substring.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            Pattern compile = Pattern.compile("[\\s,.!?]+");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            StringsKt.requireNonNegativeLimit(0);
            Matcher matcher = compile.matcher(lowerCase);
            Iterable list;
            // Splits the prefix on runs of spaces and punctuation; with no separator the whole
            // prefix is one piece.
            if (!matcher.find()) {
                list = CollectionsKt.listOf(lowerCase.toString());
            } else {
                ArrayList parts = new ArrayList(10);
                int start = 0;
                do {
                    parts.add(lowerCase.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                parts.add(lowerCase.subSequence(start, lowerCase.length()).toString());
                list = parts;
            }
            // Blank pieces from leading or trailing separators are dropped, so ", navi" has no
            // pieces and is accepted.
            ArrayList arrayList = new ArrayList();
            for (Object obj : list) {
                if (!StringsKt.isBlank((String) obj)) {
                    arrayList.add(obj);
                }
            }
            // Example: "also ja navi" gives two filler pieces and is accepted; "wo navi" and "ich
            // sage navi" are rejected, and the next match is tried.
            if (arrayList.size() <= 2) {
                if (arrayList.isEmpty()) {
                    return regexMatch;
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    if (!fillerWords.contains((String) it.next())) {
                        continue outer;
                    }
                }
                return regexMatch;
            }
        }
        // Null when no match is accepted; extractQuery then returns null too.
        return null;
    }
}
