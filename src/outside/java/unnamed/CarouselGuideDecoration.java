/*
 * Draws a guide line along the top or left edge of a carousel, once per entry in its item list.
 * Each pass sets the stroke width from a dimension resource and reads the carousel layout
 * manager's state, whose mode and helper insets decide where the line starts and ends.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselGuideDecoration extends ItemDecorationBase {
   public final Paint paint = new Paint();
   public final List items = Collections.unmodifiableList(new ArrayList());

   public CarouselGuideDecoration() {
      this.paint.setStrokeWidth(5.0F);
      this.paint.setColor(-65281);
   }

   @Override
   public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
      // The resource width replaces the 5 px set in the constructor on every draw.
      float strokeWidth = recyclerView.getResources().getDimension(2131099885);
      this.paint.setStrokeWidth(strokeWidth);

      for(CarouselItem item : (List<CarouselItem>)this.items) {
         this.paint.setColor(ColorUtils.blendColors(-65281, -16776961, 0.0F));
         float start;
         int startOffset;
         int endOffset;
         float end;
         Canvas target;
         // When A0() is true the line runs down x = 0 between two y values; otherwise it runs
         // along y = 0 between two x values.
         if (((CarouselLayoutManager)recyclerView.getLayoutManager()).A0()) {
            CarouselState startState = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
            // Mode 0 starts at 0, while any other mode starts at the helper's end inset.
            switch (startState.mode) {
               case 0:
                  startOffset = 0;
                  break;
               default:
                  startOffset = startState.helper.getEndInset();
            }

            start = (float)startOffset;
            CarouselState endState = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
            // Mode 0 ends at the full height, others stop short by the bottom inset: height 800
            // with bottom inset 40 ends at 760.
            switch (endState.mode) {
               case 0:
                  endOffset = endState.helper.height;
                  break;
               default:
                  CarouselHelper helper = endState.helper;
                  endOffset = helper.height - helper.getBottomInset();
            }

            end = (float)endOffset;
            target = canvas;
            canvas.drawLine(0.0F, start, 0.0F, end, this.paint);
         } else {
            target = canvas;
            CarouselState startState = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
            // Here the modes swap roles: mode 0 starts at the start inset, other modes at 0.
            switch (startState.mode) {
               case 0:
                  startOffset = startState.helper.getStartInset();
                  break;
               default:
                  startOffset = 0;
            }

            start = (float)startOffset;
            CarouselState endState = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
            // Mode 0 ends at width minus right inset, e.g. 1080 - 24 = 1056; other modes use the
            // full width.
            switch (endState.mode) {
               case 0:
                  CarouselHelper helper = endState.helper;
                  endOffset = helper.width - helper.getRightInset();
                  break;
               default:
                  endOffset = endState.helper.width;
            }

            end = (float)endOffset;
            target.drawLine(start, 0.0F, end, 0.0F, this.paint);
         }

         canvas = target;
      }

   }
}
