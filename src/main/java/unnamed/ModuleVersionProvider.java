/*
 * Contract to read a named module's local and remote version numbers.
 */
package unnamed;

import android.content.Context;

public interface ModuleVersionProvider {
    int getLocalVersion(Context context, String name);
    int getRemoteVersion(Context context, String name, boolean allowCache);
}
