/*
 * Helpers on platform and library objects: dropping an HTTP response body, telling end-to-end
 * headers from hop-by-hop ones, merging ProtoMaps with copy-on-write, matching a package's single
 * signing certificate against known certificates, and binding or unbinding services while
 * tolerating failures. The instance methods serve its Serializer, Mapper and Clock roles, and map
 * branches on mode; the preset instances and the no-argument constructor set modes 1 to 4, none of
 * which is 14.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.util.AbstractMap;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class DashcamUtils implements Serializer, Mapper, Clock {
    public static DashcamUtils cachedInstance;
    public static volatile DashcamUtils sharedInstance;
    public static final Object LOCK = new Object();
    public static final DashcamUtils MODE_2_INSTANCE = new DashcamUtils(2);
    public static final DashcamUtils MODE_3_INSTANCE = new DashcamUtils(3);
    public static final DashcamUtils MODE_4_INSTANCE = new DashcamUtils(4);
    public final int mode;

    public DashcamUtils(int mode) {
        this.mode = mode;
    }

    public DashcamUtils() {
        this.mode = 1;
        new ConcurrentHashMap<>();
    }

    /**
     * A null response or one without a body is returned as is; otherwise a rebuilt response with a
     * null body comes back.
     */
    public static final HttpResponse stripBody(HttpResponse httpResponse) {
        if ((httpResponse != null ? httpResponse.body : null) != null) {
            HttpResponseBuilder builder = httpResponse.newBuilder();
            builder.body = null;
            httpResponse = builder.build();
        }
        return httpResponse;
    }

    // Hop-by-hop headers are not forwarded end to end.
    public static boolean isEndToEndHeader(String str) {
        // Matching ignores case, so "transfer-encoding" gives false while "Content-Type" gives
        // true.
        return ("Connection".equalsIgnoreCase(str) || "Keep-Alive".equalsIgnoreCase(str) || "Proxy-Authenticate".equalsIgnoreCase(str) || "Proxy-Authorization".equalsIgnoreCase(str) || "".equalsIgnoreCase(str) || "Trailers".equalsIgnoreCase(str) || "Transfer-Encoding".equalsIgnoreCase(str) || "Upgrade".equalsIgnoreCase(str)) ? false : true;
    }

    // An immutable target is copied before the entries are merged into it.
    public static final ProtoMap mergeMaps(Object obj, Object obj2) {
        ProtoMap target = (ProtoMap) obj;
        AbstractMap source = (ProtoMap) obj2;
        // An empty source returns target itself, even when it is not mutable.
        if (!source.isEmpty()) {
            if (!target.mutable) {
                // An empty immutable target is swapped for a fresh map rather than copied; a
                // non-empty one is copied and marked mutable, so putAll writes into the new map.
                if (target.isEmpty()) {
                    target = new ProtoMap();
                } else {
                    target = new ProtoMap(target);
                    target.mutable = true;
                }
            }
            target.ensureMutable();
            if (!source.isEmpty()) {
                target.putAll(source);
            }
        }
        return target;
    }

    /**
     * Only a package with exactly one signature is checked: its bytes are wrapped in
     * ByteSignatureData and compared with each candidate by equals, and the first matching
     * candidate is returned, else null.
     */
    public static final SignatureData findSignature(PackageInfo packageInfo, SignatureData... candidates) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        ByteSignatureData signatureData = new ByteSignatureData(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].equals(signatureData)) {
                return candidates[i];
            }
        }
        return null;
    }

    // System-installed Play packages are checked against all known certificates, others only against the first.
    public static final boolean isGoogleSigned(PackageInfo packageInfo) {
        PackageInfo checked;
        boolean checkAll;
        // Play Store and Play services packages without any of the flag bits in 129 are matched
        // only against the first certificate; every other package, and those two when such a bit
        // is set, against the whole list.
        if (packageInfo != null) {
            if ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName)) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                checkAll = applicationInfo != null && (applicationInfo.flags & 129) != 0;
            } else {
                checkAll = true;
            }
            checked = packageInfo;
        } else {
            checked = null;
            checkAll = true;
        }
        // A null package or one with no signatures gives false.
        return packageInfo != null && checked.signatures != null
                && (checkAll ? findSignature(checked, GoogleSignatures.CERTIFICATES) : findSignature(checked, GoogleSignatures.CERTIFICATES[0])) != null;
    }

    @Override
    public Object apply(Object obj) {
        // The input must already be a byte[]; anything else throws ClassCastException.
        return (byte[]) obj;
    }

    @Override
    public Object map(Object obj) {
        // Mode 14 wraps a ScaledText in a TextHolder; every other mode unwraps a TextHolder's
        // text, so a holder with null text maps to "".
        switch (this.mode) {
            case 14:
                ScaledText scaledText = (ScaledText) obj;
                float scale = scaledText.scale;
                return new TextHolder(scaledText);
            default:
                TextHolder textHolder = (TextHolder) obj;
                String str = (String) textHolder.text;
                if (str == null) {
                    str = "";
                }
                return str;
        }
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }

    public void unbindService(Context context, TrackedConnection connection) {
        // Unbinding a connection that is not bound throws, and these errors are swallowed so a
        // repeated unbind returns quietly.
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
        }
    }

    // Refuses to bind to a service in a stopped package.
    public boolean bindService(Context context, String str, Intent intent, TrackedConnection connection, Executor executor) {
        // Only an explicit component is checked; an intent without one goes straight to binding,
        // as does a package the package manager cannot find.
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                if ((PackageManagerWrappers.of(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (executor == null) {
            executor = null;
        }
        // On API 29 and later with an executor the bind goes through BindCompat, otherwise through
        // Context.bindService with fixed flags; the returned boolean says whether the bind was
        // accepted.
        return Build.VERSION.SDK_INT >= 29 && executor != null ? BindCompat.bindService(context, intent, executor, connection) : context.bindService(intent, connection, 4225);
    }
}
