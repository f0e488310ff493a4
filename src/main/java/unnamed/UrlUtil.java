package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens web addresses in the browser. */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** Opens url in a browser; false when no app can show it. */
    public static boolean openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
