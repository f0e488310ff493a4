/*
 * Final RegionBase subclass that forwards a string, a rectangle, a list and a second string to its
 * parent.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public final class DetectedRegion extends RegionBase {
    public DetectedRegion(String str, Rect rect, List list, String value3) {
        super(str, rect, list, value3);
    }
}
