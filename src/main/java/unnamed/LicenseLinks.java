package unnamed;

import android.net.Uri;

import kotlin.Triple;
import kotlin.text.StringsKt;

/**
 * The first-run setup's own QR link, which carries the three key parts for connecting. Its scheme,
 * host and parameter names are hidden (blank) like those of the licence links.
 */
public final class LicenseLinks {
    private LicenseLinks() {
    }

    /** The three key parts of a setup link, or null when the text is none. */
    public static Triple<String, String, String> parseKey(String text) {
        Uri uri = Uri.parse(StringsKt.trim((CharSequence) text).toString());
        if (!"".equals(uri.getScheme()) || !"".equals(uri.getHost())) {
            return null;
        }
        String first = uri.getQueryParameter("");
        String second = uri.getQueryParameter("");
        String third = uri.getQueryParameter("");
        if (first == null || second == null || third == null
                || StringsKt.isBlank(first) || StringsKt.isBlank(second) || StringsKt.isBlank(third)) {
            return null;
        }
        return new Triple<>(first.trim(), second.trim(), third.trim());
    }
}
