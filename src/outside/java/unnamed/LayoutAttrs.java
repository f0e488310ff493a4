/*
 * Small holder built three ways, each giving entries, targetId and layoutResId a different
 * meaning. The no-argument form gives entries a 256-slot LayoutAttrs array and leaves both ints
 * zero. The (index, rawLayoutId) form leaves entries null and keeps only the low three bits of
 * rawLayoutId. The XML form reads two styled attributes from a layout parser.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public final class LayoutAttrs {
    public final Object entries;
    public int layoutResId;
    public int targetId;

    public LayoutAttrs() {
        entries = new LayoutAttrs[256];
        targetId = 0;
        layoutResId = 0;
        return;
    }

    public LayoutAttrs(int index, int rawLayoutId) {
        entries = null;
        targetId = index;
        // Only the low three bits are kept, with 0 replaced by 8, so the result is always 1 to 8:
        // 13 gives 5 and 16 gives 8.
        int masked = rawLayoutId & 7;
        layoutResId = masked == 0 ? 8 : masked;
        return;
    }

    public LayoutAttrs(Context context, XmlResourceParser parser) {
        entries = new ArrayList();
        // layoutResId stays -1 when the layout attribute is absent.
        layoutResId = -1;
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), AttrIds.quinaryAttrs);
        int N = a.getIndexCount();
        // Only indices 0 and 1 of AttrIds.quinaryAttrs are read: 0 supplies targetId and 1
        // supplies layoutResId, each defaulting to its current value.
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == 0) {
                this.targetId = a.getResourceId(attr, this.targetId);
            } else if (attr == 1) {
                this.layoutResId = a.getResourceId(attr, this.layoutResId);
                String type = context.getResources().getResourceTypeName(this.layoutResId);
                context.getResources().getResourceName(this.layoutResId);
                // A referenced layout is inflated without a parent and cast to ConstraintLayout,
                // so its root view must be a ConstraintLayout or a ClassCastException follows.
                if ("layout".equals(type)) {
                    new ConstraintSet().clone((ConstraintLayout) LayoutInflater.from(context).inflate(this.layoutResId, null));
                }
            }
        }
        a.recycle();
        return;
    }
}
