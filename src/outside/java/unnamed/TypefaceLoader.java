/*
 * Creates a Typeface for a font resource entry and caches the result. Provider entries (i60) first
 * try a system font by family name and otherwise load through d60. Blocking requests read d60's
 * cache or load synchronously, optionally bounded by a timeout on d60's executor. Non-blocking
 * requests queue their callback under a key, so concurrent requests for one font share a single
 * load and get null back at once. Other entries go through the strategy chosen once by API level.
 * Any non-null result except a matched system font is stored in typefaceCache under the
 * createCacheKey key.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TypefaceLoader {
    public static z73 strategy;
    public static final dn0 typefaceCache;

    static {
        // The strategy is fixed once at class load: one implementation for API 29 and up, one for
        // 28, and one for older releases.
        if (Build.VERSION.SDK_INT >= 29) {
            strategy = new gn1();
        } else if (Build.VERSION.SDK_INT >= 28) {
            strategy = new fn1();
        } else {
            strategy = new en1();
        }
        typefaceCache = new dn0(16);
    }

    public static Typeface createTypeface(Context context, f60 entry, Resources resources, int resId, String path, int cookie, int style, y53 fontCallback, boolean useEntryTimeout) {
        Typeface typeface;
        c60 result;
        if (entry instanceof i60) {
            i60 providerEntry = (i60) entry;
            String familyName = providerEntry.d;
            // A null or empty family name skips the system lookup and goes straight to loading
            // through the provider.
            if (familyName == null || familyName.isEmpty()) {
                typeface = null;
            } else {
                typeface = Typeface.create(familyName, 0);
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                // Typeface.create returns the default typeface for an unknown family, so equality
                // with the default means no system font matched.
                if (typeface == null || typeface.equals(defaultTypeface)) {
                    typeface = null;
                }
            }
            if (typeface != null) {
                if (fontCallback != null) {
                    // Success is reported to fontCallback by a post to the main thread, never
                    // inline.
                    new Handler(Looper.getMainLooper()).post(new k20(fontCallback, 25, typeface));
                }
                // A matching system font is returned as is, without being cached
                return typeface;
            } else {
                // With useEntryTimeout, the load blocks when providerEntry.c is 0 and waits up to
                // providerEntry.b ms; without it, it blocks only when there is no fontCallback,
                // and waits unbounded (-1).
                boolean blocking = useEntryTimeout ? providerEntry.c == 0 : fontCallback == null;
                int timeout = useEntryTimeout ? providerEntry.b : -1;
                Handler handler = new Handler(Looper.getMainLooper());
                ml0 callbackHolder = new ml0(17);
                callbackHolder.K = fontCallback;
                z2 request = providerEntry.a;
                rv1 callback = new rv1(callbackHolder, 3, handler);
                if (blocking) {
                    dn0 requestCache = d60.a;
                    // The key joins request.O and style, so the same request in two styles is
                    // cached and loaded separately.
                    String key = request.O + "-" + style;
                    typeface = (Typeface) requestCache.a(key);
                    if (typeface == null) {
                        // With no timeout, the load runs on the calling thread and its result goes
                        // to the callback before being returned.
                        if (timeout == -1) {
                            result = d60.a(key, context, request, style);
                            callback.f(result);
                            typeface = result.a;
                        } else {
                            try {
                                // A timeout is rethrown as InterruptedException so it lands in the
                                // same handler as an interrupt: the callback handler is posted an
                                // xf with -3 and typeface stays null. An ExecutionException
                                // escapes wrapped in RuntimeException.
                                Future future = d60.b.submit(new b60(key, context, request, style, 0));
                                try {
                                    result = (c60) future.get(timeout, TimeUnit.MILLISECONDS);
                                } catch (ExecutionException e) {
                                    throw new RuntimeException(e);
                                } catch (TimeoutException e) {
                                    throw new InterruptedException("timeout");
                                }
                                callback.f(result);
                                typeface = result.a;
                            } catch (InterruptedException e) {
                                ((Handler) callback.L).post(new xf((ml0) callback.K, -3, 0));
                            }
                        }
                    } else {
                        // A cache hit is still reported asynchronously through a post to the main
                        // thread.
                        handler.post(new qa0(callbackHolder, 5, typeface));
                    }
                } else {
                    dn0 requestCache = d60.a;
                    String key = request.O + "-" + style;
                    typeface = (Typeface) requestCache.a(key);
                    if (typeface == null) {
                        i00 replyCallback = new i00(1, callback);
                        boolean alreadyPending;
                        // The d60.c lock keeps the check and insert on d60.d atomic, so only one
                        // caller per key finds no pending list.
                        synchronized (d60.c) {
                            ed1 pendingReplies = d60.d;
                            ArrayList replies = (ArrayList) pendingReplies.getOrDefault(key, null);
                            if (replies != null) {
                                replies.add(replyCallback);
                                alreadyPending = true;
                            } else {
                                ArrayList newReplies = new ArrayList();
                                newReplies.add(replyCallback);
                                pendingReplies.put(key, newReplies);
                                alreadyPending = false;
                            }
                        }
                        // Only the first request for a key starts loading; later ones wait for its reply
                        if (!alreadyPending) {
                            b60 loader = new b60(key, context, request, style, 1);
                            ThreadPoolExecutor executor = d60.b;
                            i00 onLoaded = new i00(2, key);
                            // The reply runs on the calling thread's looper, or on the main looper
                            // when the caller has none.
                            Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
                            fr task = new fr();
                            task.K = loader;
                            task.L = onLoaded;
                            task.M = replyHandler;
                            executor.execute(task);
                        }
                    } else {
                        handler.post(new qa0(callbackHolder, 5, typeface));
                    }
                }
            }
        } else {
            // Any entry that is not an i60 must be a g60; other types fail this cast.
            typeface = strategy.a(context, (g60) entry, resources, style);
            if (fontCallback != null) {
                if (typeface != null) {
                    new Handler(Looper.getMainLooper()).post(new k20(fontCallback, 25, typeface));
                } else {
                    // Failure (-3) is reported synchronously on the calling thread, unlike
                    // success, which is posted to the main thread.
                    fontCallback.a(-3);
                }
            }
        }
        // Only non-null results are cached; a queued non-blocking load or a timed-out load returns
        // null and adds nothing here.
        if (typeface != null) {
            typefaceCache.b(createCacheKey(resources, resId, path, cookie, style), typeface);
        }
        return typeface;
    }

    public static String createCacheKey(Resources resources, int resId, String path, int cookie, int style) {
        // Resource package "app", path "res/font/a.ttf", cookie 1, resId 100 and style 0 give
        // "app-res/font/a.ttf-1-100-0".
        return resources.getResourcePackageName(resId) + "-" + path + "-" + cookie + "-" + resId + "-" + style;
    }
}
