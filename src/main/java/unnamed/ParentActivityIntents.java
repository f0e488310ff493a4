/*
 * Finds an activity's declared parent and builds an up-navigation Intent for it. Both intent
 * methods read the parent name through getParentActivityName and then look up the parent's own
 * parent. If the parent has none, Intent.makeMainActivity builds the intent; otherwise the intent
 * only names the component.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public abstract class ParentActivityIntents {
    public static Intent getParentIntent(BaseActivity activity) {
        // An intent supplied by the activity itself takes precedence, and the manifest lookup runs
        // only when it is null.
        Intent parentActivityIntent = activity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        String strParentActivityName = null;
        try {
            strParentActivityName = getParentActivityName(activity, activity.getComponentName());
            if (strParentActivityName == null) {
                return null;
            }
            // The parent is resolved in the activity's own package, unlike getParentIntentFor,
            // which uses the package of the given component.
            ComponentName componentName = new ComponentName(activity, strParentActivityName);
            return getParentActivityName(activity, componentName) == null ? Intent.makeMainActivity(componentName) : new Intent().setComponent(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            // A null name means the lookup for the activity itself failed, so the error is
            // rethrown unchecked. Otherwise the declared parent could not be found, which is
            // logged and answered with null.
            if (strParentActivityName == null) {
                throw new IllegalArgumentException(e);
            }
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + strParentActivityName + "' in manifest");
            return null;
        }
    }

    public static Intent getParentIntentFor(BaseActivity activity, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String strParentActivityName = getParentActivityName(activity, componentName);
        if (strParentActivityName == null) {
            return null;
        }
        ComponentName componentName2 = new ComponentName(componentName.getPackageName(), strParentActivityName);
        return getParentActivityName(activity, componentName2) == null ? Intent.makeMainActivity(componentName2) : new Intent().setComponent(componentName2);
    }

    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        String str = activityInfo.parentActivityName;
        if (str != null) {
            return str;
        }
        if (activityInfo.metaData == null) {
            return null;
        }
        String string = activityInfo.metaData.getString("android.support.PARENT_ACTIVITY");
        if (string == null) {
            return null;
        }
        // A metadata name starting with a dot is relative to the context's package, so with
        // package a.b the name ".Detail" becomes "a.b.Detail". Any other name is returned as it
        // stands.
        if (string.charAt(0) != '.') {
            return string;
        }
        return context.getPackageName() + string;
    }
}
