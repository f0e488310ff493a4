/*
 * Coroutine body that returns a map style JSON for day or night mode, or null. It keeps one cache
 * file per mode in the app files directory. When that file is missing or too old, it fetches from
 * the style URL and writes the result back, falling back to the existing file if the fetch throws.
 * The JSON is then passed to buildNavStyleJson.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

public final class MapStyleLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean isNight;
    public final Context context;

    public MapStyleLoader(boolean isNight, Context context, Continuation continuation) {
        super(2, continuation);
        this.isNight = isNight;
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new MapStyleLoader(this.isNight, this.context, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke builds a fresh instance through create and runs it at once with Unit as the
        // resume value.
        return ((MapStyleLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String styleUrl = this.isNight
                ? "https://tiles.openfreemap.org/styles/dark"
                : "https://tiles.openfreemap.org/styles/liberty";
        File cacheFile = new File(this.context.getFilesDir(), this.isNight ? "style_night.json" : "style_day.json");
        // The 604800000 ms age limit below equals 7 × 24 × 3600 × 1000.
        String json;
        // the cached style is reused for up to a week
        if (!cacheFile.exists() || System.currentTimeMillis() - cacheFile.lastModified() >= 604800000L) {
            try {
                String fetched = MapStyleKt.fetchStyleJson(styleUrl);
                FilesKt.writeText(cacheFile, fetched, Charsets.UTF_8);
                json = fetched;
            } catch (Exception e) {
                // With no cached copy there is nothing to fall back to, so the loader returns
                // null.
                if (!cacheFile.exists()) {
                    return null;
                }
                json = FilesKt.readText(cacheFile, Charsets.UTF_8);
            }
        } else {
            try {
                json = FilesKt.readText(cacheFile, Charsets.UTF_8);
            } catch (Exception e) {
                // The read is tried once more when the file still exists; a second failure
                // propagates out of invokeSuspend.
                if (!cacheFile.exists()) {
                    return null;
                }
                json = FilesKt.readText(cacheFile, Charsets.UTF_8);
            }
        }
        String style = null;
        try {
            style = MapStyleKt.buildNavStyleJson(json, this.isNight);
        } catch (Exception e) {
            // no style when the json can't be processed
        }
        return style;
    }
}
