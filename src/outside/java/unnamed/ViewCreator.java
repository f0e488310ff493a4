/*
 * Builds single views during inflation. Overridable methods construct compat widget subclasses
 * directly, and createView resolves any other view by class name through reflection. Constructors
 * found by name are kept in a static map shared by all instances, so later requests for the same
 * name skip class loading. Attribute id arrays and package prefixes are exposed as shared
 * constants.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;

/**
 * An overridable factory for views created during layout inflation.
 *
 * <p>These create methods only construct a single view - they do not handle inflating children.
 */
public class ViewCreator {

    /**
     * The reflective lookup accepts only a public constructor taking exactly a Context and an
     * AttributeSet, in that order.
     */
    public static final Class<?>[] constructorSignature = new Class[] {Context.class, AttributeSet.class};

    public static final int[] onClickAttr = new int[] {android.R.attr.onClick};

    public static final int[] accessibilityHeadingAttr = new int[] {android.R.attr.accessibilityHeading};

    public static final int[] accessibilityPaneTitleAttr = new int[] {android.R.attr.accessibilityPaneTitle};

    public static final int[] screenReaderFocusableAttr = new int[] {android.R.attr.screenReaderFocusable};

    public static final String[] widgetPackagePrefixes =
            new String[] {"android.widget.", "android.view.", "android.webkit."};

    public static final CompactMap constructorCache = new CompactMap();

    /**
     * Passed unchanged to newInstance, so its two slots line up with constructorSignature.
     */
    public final Object[] constructorArgs = new Object[2];

    public CompatTextView createTextView(Context context, AttributeSet attrs) {
        return new CompatTextView(context, attrs);
    }

    public CompatButton createButton(Context context, AttributeSet attrs) {
        return new CompatButton(context, attrs, 2130903184);
    }

    public CompatCheckBox createCheckBox(Context context, AttributeSet attrs) {
        return new CompatCheckBox(context, attrs, 2130903202);
    }

    public CompatEditText createEditText(Context context, AttributeSet attrs) {
        return new CompatEditText(context, attrs);
    }

    public CompatImageView createImageView(Context context, AttributeSet attrs) {
        return new CompatImageView(context, attrs);
    }

    public final View createView(Context context, String keylineId, String appCompatClassName) {
        CompactMap sConstructorMap = constructorCache;
        // The cache key is the bare name without any prefix, so a hit returns whichever class was
        // first resolved for that name.
        Constructor<? extends View> constructor = (Constructor<? extends View>) sConstructorMap.getOrDefault(keylineId, null);

        if (constructor == null) {
            try {
                Class<? extends View> viewClass;
                if (appCompatClassName != null) {
                    // With a prefix the name is appended, so "android.widget." plus "TextView"
                    // loads "android.widget.TextView".
                    String className = appCompatClassName.concat(keylineId);
                    // Loading with initialize false defers static initializers; asSubclass throws
                    // if the class is not a View, which the catch below turns into null.
                    viewClass = Class.forName(className, false, context.getClassLoader()).asSubclass(View.class);
                } else {
                    viewClass = Class.forName(keylineId, false, context.getClassLoader()).asSubclass(View.class);
                }
                constructor = viewClass.getConstructor(constructorSignature);
                sConstructorMap.put(keylineId, constructor);
            } catch (Exception e) {
                return null;
            }
        }

        try {
            // Allows the public constructor to be called even when the view class itself is not
            // public.
            constructor.setAccessible(true);

            return constructor.newInstance(constructorArgs);
        } catch (Exception e) {
            // Instantiation failures also yield null rather than propagating.
            return null;
        }
    }
}
