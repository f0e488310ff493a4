package unnamed;

/**
 * The app's translation helper. The German text is the key: LanguageManager.translate gives the
 * current language's text, or null, and then the German text stays. "{0}"-style arguments are
 * filled in afterwards.
 */
public final class Strings {

    private Strings() {
    }

    public static String get(String key, Object... args) {
        String translated = LanguageManager.translate(key);
        String text = translated != null ? translated : key;
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static String translate(String key, Object... args) {
        return get(key, args);
    }

    public static String format(String key, Object... args) {
        return get(key, args);
    }

    public static String localize(String key, Object... args) {
        return get(key, args);
    }

    public static String tr(String key, Object... args) {
        return get(key, args);
    }

    public static String text(String key, Object... args) {
        return get(key, args);
    }

    public static String a(String key, Object... args) {
        return get(key, args);
    }
}
