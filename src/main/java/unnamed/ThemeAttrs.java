/*
 * Reads attributes from a context's theme. resolveThemeValue returns null for a missing attribute;
 * getThemeBoolean turns that into a default, and requireThemeValue turns it into an exception.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

public abstract class ThemeAttrs {
    public static TypedValue resolveThemeValue(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so the returned value is the final one rather than a
        // pointer to another resource.
        if (context.getTheme().resolveAttribute(attrRes, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static boolean getThemeBoolean(Context context, int attrRes, boolean defaultValue) {
        TypedValue typedValue = resolveThemeValue(context, attrRes);
        // Only a value with type code 18 is read. A missing attribute or any other type gives
        // defaultValue, and any nonzero data counts as true.
        if (typedValue == null || typedValue.type != 18) {
            return defaultValue;
        }
        return typedValue.data != 0;
    }

    public static TypedValue requireThemeValue(int attrRes, Context context, String component) {
        TypedValue resolved = resolveThemeValue(context, attrRes);
        if (resolved != null) {
            return resolved;
        }
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", new Object[]{component, context.getResources().getResourceName(attrRes)}));
    }
}
