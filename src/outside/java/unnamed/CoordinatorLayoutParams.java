/*
 * Layout params for a CoordinatorLayout child: margins plus anchor, gravity, keyline, inset edges
 * and an optional behavior. The XML constructor reads the styled attributes. When a behavior class
 * name is given, it resolves the name, builds the behavior through a per-thread cache of
 * reflective constructors and attaches it to these params. The other constructors keep only the
 * base sizes and margins, with the anchor set to none and the behavior flag false.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {

    /**
     * Resource id of the anchor view; -1 means no anchor, and every constructor sets that.
     */
    public int anchorId;
    public CoordinatorBehavior behavior;
    /**
     * True whenever the XML declared a behavior attribute, even an empty one.
     */
    public boolean hasBehaviorAttr;
    public boolean anchoredHorizontal;
    public boolean anchoredVertical;
    public View dependencyView;
    public View anchorView;

    public int keyline = 0;

    public int anchorGravity = -1;

    public int gravity = 0;

    public int insetEdge = 0;
    public int dodgeInsetEdges = 0;
    public int dodgeOffsetX;
    public int dodgeOffsetY;
    public final Rect insetRect = new Rect();

    public CoordinatorLayoutParams() {
        super(-2, -2);
        this.hasBehaviorAttr = false;
        this.anchorId = -1;
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasBehaviorAttr = false;
        this.anchorId = -1;
        // Indices follow the Styleable.CoordinatorLayout_Layout array: 0 gravity, 1 anchor, 2
        // keyline, 3 behavior, 4 dodge edges, 5 inset edge, 6 anchor gravity.
        TypedArray a =
                context.obtainStyledAttributes(attrs, Styleable.CoordinatorLayout_Layout);
        this.gravity = a.getInteger(0, 0);
        this.anchorId = a.getResourceId(1, -1);
        this.keyline = a.getInteger(2, 0);
        this.anchorGravity = a.getInteger(6, -1);
        this.insetEdge = a.getInt(5, 0);
        this.dodgeInsetEdges = a.getInt(4, 0);
        this.hasBehaviorAttr = a.hasValue(3);
        if (this.hasBehaviorAttr) {
            String name = a.getString(3);
            CoordinatorBehavior parsed;
            // An empty name leaves behavior null while hasBehaviorAttr stays true.
            if (TextUtils.isEmpty(name)) {
                parsed = null;
            } else {
                // Relative names resolve against the app package or the widget package
                if (name.startsWith(".")) {
                    // Example: with app package p, ".Snap" becomes "p.Snap". A name without a dot
                    // goes under the widget package, and any other dotted name stays as written.
                    name = context.getPackageName() + name;
                } else if (name.indexOf('.') < 0) {
                    String packageName = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(packageName)) {
                        name = packageName + "." + name;
                    }
                }
                try {
                    // Constructors are cached per thread by full class name, so repeated inflation
                    // skips the class lookup.
                    ThreadLocal constructors = CoordinatorLayout.sConstructors;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(name);
                    if (constructor == null) {
                        // The class is loaded without initializing it, through the context class
                        // loader, and must offer a public constructor with the CONSTRUCTOR_PARAMS
                        // signature; it is called with context and attrs.
                        constructor = Class.forName(name, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(name, constructor);
                    }
                    parsed = (CoordinatorBehavior) constructor.newInstance(context, attrs);
                } catch (Exception e) {
                    // Any lookup or construction failure becomes a RuntimeException naming the
                    // class, so inflation stops there.
                    throw new RuntimeException(Outlines.concat("Could not inflate Behavior subclass ", name), e);
                }
            }
            this.behavior = parsed;
        }
        // The typed array is recycled before the behavior is attached.
        a.recycle();
        CoordinatorBehavior behavior = this.behavior;
        if (behavior != null) {
            behavior.onAttachedToLayoutParams(this);
        }
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
        this.hasBehaviorAttr = false;
        this.anchorId = -1;
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
        this.hasBehaviorAttr = false;
        this.anchorId = -1;
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams p) {
        super(p);
        this.hasBehaviorAttr = false;
        this.anchorId = -1;
    }

    /**
     * Flag 0 reads horizontal anchoring and 1 reads vertical; any other value gives false.
     */
    public final boolean isFlagSet(int flag) {
        if (flag == 0) {
            return this.anchoredHorizontal;
        }
        if (flag != 1) {
            return false;
        }
        return this.anchoredVertical;
    }
}
