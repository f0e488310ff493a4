package unnamed;

import android.view.View;
import android.widget.GridLayout;

import de.garlavia.app.MenuActivity;

/**
 * Keeps the menu tiles square and three to a row when the menu's width changes (e.g. on turning
 * the device): the width left after the 3 x 8 dp tile margins is split in three.
 */
public final class ScrollFitListener implements View.OnLayoutChangeListener {
    public final View container;
    public final MenuActivity activity;

    public ScrollFitListener(View container, MenuActivity activity) {
        this.container = container;
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int tileSize = (container.getWidth() - activity.dp(24)) / 3;
        if (tileSize <= 0) return;
        for (GridLayout grid : activity.gridLayouts) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View tile = grid.getChildAt(i);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) tile.getLayoutParams();
                if (params.width != tileSize) {
                    params.width = tileSize;
                    params.height = tileSize;
                    tile.setLayoutParams(params);
                }
            }
        }
    }
}
