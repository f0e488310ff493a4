/*
 * Freehand signature canvas. Touch events build one Path of smoothed curves, and onDraw paints a
 * centered hint, a baseline and that path. The hint shows until the first finger-down and nothing
 * here sets it back. While a finger is down, the view stops its parent from intercepting touches
 * so scrolling containers cannot steal the stroke; it releases that hold on lift or cancel. lastX
 * and lastY carry the previous point between events for smoothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import de.garlavia.app.PodActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SignaturePadView extends View {
    /**
     * Accumulates all strokes. Each finger-down starts a new subpath instead of replacing earlier
     * ones.
     */
    public final Path path;
    public final Paint strokePaint;
    public final Paint textPaint;
    public float lastX;
    public float lastY;
    public boolean showHint;

    public SignaturePadView(PodActivity podActivity) {
        super(podActivity);
        this.path = new Path();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. The stroke width is 5 dp converted through the display
        // density, for example 15 px at density 3.
        Paint paint = new Paint(1);
        paint.setColor(-16777216);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f * podActivity.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(-5197648);
        // 14 dp text, centered horizontally on the x passed to drawText.
        paint2.setTextSize(14.0f * podActivity.getResources().getDisplayMetrics().density);
        paint2.setTextAlign(Paint.Align.CENTER);
        this.textPaint = paint2;
        this.showHint = true;
        setBackgroundColor(-1);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "");
        super.onDraw(canvas);
        if (this.showHint) {
            canvas.drawText(Strings.localize("Hier mit dem Finger unterschreiben"), getWidth() / 2.0f, getHeight() / 2.0f, this.textPaint);
        }
        // Signing baseline at 78% of the height, spanning 8% to 92% of the width, drawn with the
        // hint paint. On a 500x200 view it runs from (40,156) to (460,156).
        canvas.drawLine(getWidth() * 0.08f, getHeight() * 0.78f, getWidth() * 0.92f, getHeight() * 0.78f, this.textPaint);
        canvas.drawPath(this.path, this.strokePaint);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "");
        ViewParent parent2 = getParent();
        if (parent2 != null) {
            // Claims the gesture on every event; the claim is released again only on up or cancel.
            parent2.requestDisallowInterceptTouchEvent(true);
        }
        int actionMasked = motionEvent.getActionMasked();
        Path path = this.path;
        int i = 0;
        // Masked actions are 0 down, 1 up, 2 move and 3 cancel. Any other action, such as a second
        // pointer, only redraws.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked != 3) {
                        invalidate();
                        return true;
                    }
                } else {
                    // Batched intermediate samples are replayed first, oldest to newest, so fast
                    // strokes keep their detail.
                    int historySize = motionEvent.getHistorySize();
                    while (i < historySize) {
                        float historicalX = motionEvent.getHistoricalX(i);
                        float historicalY = motionEvent.getHistoricalY(i);
                        float f = this.lastX;
                        float f2 = this.lastY;
                        // Each quadratic segment uses the previous point as its control and ends
                        // at the midpoint to the new point, which rounds corners. For example,
                        // last (10,20) and new (30,40) give quadTo(10,20,20,30).
                        path.quadTo(f, f2, (historicalX + f) / 2.0f, (historicalY + f2) / 2.0f);
                        this.lastX = historicalX;
                        this.lastY = historicalY;
                        i++;
                    }
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float f3 = this.lastX;
                    float f4 = this.lastY;
                    path.quadTo(f3, f4, (x + f3) / 2.0f, (y + f4) / 2.0f);
                    this.lastX = x;
                    this.lastY = y;
                    invalidate();
                    return true;
                }
            }
            // Up and cancel both end the stroke with a straight segment to the final point,
            // closing the gap left by midpoint endpoints.
            path.lineTo(motionEvent.getX(), motionEvent.getY());
            ViewParent parent3 = getParent();
            if (parent3 != null) {
                parent3.requestDisallowInterceptTouchEvent(false);
            }
        } else {
            path.moveTo(motionEvent.getX(), motionEvent.getY());
            this.lastX = motionEvent.getX();
            this.lastY = motionEvent.getY();
            this.showHint = false;
        }
        invalidate();
        return true;
    }
}
