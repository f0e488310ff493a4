/*
 * Reads an installed package's signing certificates from PackageManager.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureFetcher extends LiveTrackingManager {
    public SignatureFetcher() {
        super(0);
    }

    @Override
    public final Signature[] getSigningSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // Flag 64 is GET_SIGNATURES; a package that isn't installed throws NameNotFoundException.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }
}
