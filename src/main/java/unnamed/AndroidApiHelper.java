/*
 * Static wrappers around single platform calls. They build a ContentInfo and set its flags, link
 * URI and extras, mark a JobInfo builder as expedited, and read the top-left or top-right
 * RoundedCorner from WindowInsets; noop does nothing.
 */
package unnamed;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class AndroidApiHelper {
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int i) {
        return new ContentInfo.Builder(clipData, i);
    }

    public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets) {
        // Position 0 is RoundedCorner.POSITION_TOP_LEFT. The platform returns null when the
        // display reports no rounded corner there.
        return windowInsets.getRoundedCorner(0);
    }

    public static void noop() {
    }

    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void setFlags(ContentInfo.Builder builder, int i) {
        builder.setFlags(i);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        // Position 1 is RoundedCorner.POSITION_TOP_RIGHT, which is also null when that corner is
        // square.
        return windowInsets.getRoundedCorner(1);
    }
}
