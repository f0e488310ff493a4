package unnamed;

import java.util.Locale;

/** Search text in one form: lower case, umlauts and ß spelled out, punctuation as spaces. */
public final class TextNormalizer {
    public static String normalize(String text) {
        String lower = text.toLowerCase(Locale.ROOT).replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        return lower.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
