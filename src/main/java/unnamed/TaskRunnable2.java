/*
 * Holds an action to run later, picked by kind, with its inputs carried in three untyped slots.
 * Only kind 15 does anything. It casts the slots to a map, target bounds and the main activity. It
 * then animates the camera to fit the bounds inside padding built from fixed dp offsets plus the
 * activity's system insets. Any other kind returns without effect.
 */
package unnamed;

import android.view.View;

import de.garlavia.app.MainActivity;

import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;

public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable2(Object first, Object second, Object third, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 15: {
                MapLibreMap map = (MapLibreMap) this.first;
                LatLngBounds bounds = (LatLngBounds) this.second;
                MainActivity activity = (MainActivity) this.third;
                int instanceId = MainActivity.startMode;
                int paddingLeft = activity.dpToPx(40) + activity.insets.left;
                int paddingTop = activity.dpToPx(110) + activity.insets.top;
                int paddingRight = activity.dpToPx(120) + activity.insets.right;
                View view = activity.getRouteInfo();
                // A null route info view is reported as an uninitialized bottomPanel property, and
                // the run aborts.
                if (view == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bottomPanel");
                    throw null;
                }
                int height = view.getHeight();
                // Bottom padding adds the panel's current height so the fitted bounds stay clear
                // of it, and the move animates over 800 ms.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, paddingLeft, paddingTop,
                        paddingRight, activity.dpToPx(30) + height + activity.insets.bottom), 800);
                return;
            }
        }
    }
}
