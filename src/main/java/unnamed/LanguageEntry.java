package unnamed;

import java.util.Locale;

/** One language of the app's catalogue: code, name, flag, speech tag and locale. */
public final class LanguageEntry {
    public final String code;
    public final String label;
    public final String flag;
    public final String languageCode;
    public final Locale locale;

    public LanguageEntry(String code, String label, String flag, String languageCode, Locale locale) {
        this.code = code;
        this.label = label;
        this.flag = flag;
        this.languageCode = languageCode;
        this.locale = locale;
    }
}
