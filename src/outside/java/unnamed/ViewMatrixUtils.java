/*
 * Accumulates into the given matrix the transform from a view's local coordinates to those of an
 * enclosing TextInputLayout. The method first recurses up to the highest ancestor below the
 * layout, or below a non-View parent. On the way back it pre-applies each parent's negative
 * scroll, each view's left/top offset and any non-identity view matrix. As a result, outer
 * transforms are applied last to a mapped point.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ViewMatrixUtils {
    public static final ThreadLocal matrixCache = new ThreadLocal();
    public static final ThreadLocal rectCache = new ThreadLocal();

    public static void computeOffsetMatrix(TextInputLayout textInputLayout, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if ((parent instanceof View) && parent != textInputLayout) {
            View parentView = (View) parent;
            computeOffsetMatrix(textInputLayout, parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (view.getMatrix().isIdentity()) {
            return;
        }
        matrix.preConcat(view.getMatrix());
    }
}
