/*
 * A pill-shaped bar view. onDraw fills it with a base color, overlays colored spans whose start
 * and end are fractions of the width, and draws a circular thumb at the progress fraction.
 * setProgress clamps to 0..1 and redraws only on change. A touch that ends over a span, with a
 * small margin, passes that span's tag to the onSpanTap converter. The spans field is cast to List
 * and Iterable of ColorSpan, so anything assigned to it must fit that shape.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import de.garlavia.app.MainActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SpanProgressView extends View {

    /**
     * Starts as an empty list; onDraw and onTouchEvent walk it in order, reading each entry as a
     * ColorSpan.
     */
    public Object spans;
    /**
     * Receives the tag of a tapped span; while null, taps only run click handling.
     */
    public Converter onSpanTap;
    /**
     * Base fill drawn under the spans across the whole bar.
     */
    public int color;
    public final Paint fillPaint;
    public final Paint thumbPaint;
    public final Paint strokePaint;
    /**
     * Thumb position as a fraction of the width, kept within 0..1 by setProgress.
     */
    public float progress;
    /**
     * Reused and reset on every draw to clip the fills to the rounded outline.
     */
    public final Path clipPath;

    public SpanProgressView(MainActivity mainActivity) {
        super(mainActivity, null, 0);

        this.spans = CollectionsKt.emptyList();

        this.color = Color.parseColor("");

        // Flag 1 is Paint's anti-alias flag, used for all three paints.
        this.fillPaint = new Paint(1);

        Paint paint = new Paint(1);
        // -1 is opaque white as an ARGB int, so the thumb is filled white.
        paint.setColor(-1);
        this.thumbPaint = paint;

        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(Color.parseColor(""));
        this.strokePaint = paint2;

        this.clipPath = new Path();

        setClickable(true);
        setFocusable(true);

        // Clears the will-not-draw flag so the system calls onDraw for this view.
        setWillNotDraw(false);
    }

    public final Converter getOnSpanTap() {
        return this.onSpanTap;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        float measuredWidth = getWidth();
        float measuredHeight = getHeight();

        // Before layout gives the view a size, nothing is drawn.
        if (measuredWidth <= 0.0f || measuredHeight <= 0.0f) return;

        // Half the height is both the corner radius, giving fully round ends, and the vertical
        // centre of the thumb.
        float centerY = measuredHeight / 2.0f;

        // The thumb outline width scales with the view: 12% of the height.
        this.strokePaint.setStrokeWidth(measuredHeight * 0.12f);

        this.clipPath.reset();
        this.clipPath.addRoundRect(0.0f, 0.0f, measuredWidth, measuredHeight, centerY, centerY, Path.Direction.CW);

        // The save count is restored after the fills, so only the base and spans are clipped and
        // the thumb is drawn unclipped.
        int save = canvas.save();
        canvas.clipPath(this.clipPath);

        this.fillPaint.setColor(this.color);

        canvas.drawRect(0.0f, 0.0f, measuredWidth, measuredHeight, this.fillPaint);

        Iterator it = ((List) this.spans).iterator();

        while (it.hasNext()) {
            ColorSpan span = (ColorSpan) it.next();

            this.fillPaint.setColor(span.color);

            // Span bounds are fractions of the width. For width 200, a span 0.25..0.5 covers x 50
            // to 100. Empty or reversed spans draw nothing.
            float spanStart = span.start * measuredWidth;
            float spanEnd = span.end * measuredWidth;

            if (spanEnd > spanStart) {
                canvas.drawRect(spanStart, 0.0f, spanEnd, measuredHeight, this.fillPaint);
            }
        }

        canvas.restoreToCount(save);

        // Rightmost thumb centre, one end radius in from the right edge.
        float maxX = measuredWidth - centerY;

        float cx;

        // The thumb stays inside the rounded ends; on a too short bar it is centred.
        if (maxX <= centerY) {
            cx = measuredWidth / 2.0f;
        } else {
            // Example: width 200 and height 20 give limits 10 and 190, so progress 0.02 (x 4) is
            // pushed to 10 and progress 1 (x 200) to 190.
            cx = RangesKt.coerceIn(this.progress * measuredWidth, centerY, maxX);
        }

        // Radius is 40% of the height, so the thumb sits inside the bar; it is filled white, then
        // outlined.
        float radius = measuredHeight * 0.4f;

        canvas.drawCircle(cx, centerY, radius, this.thumbPaint);
        canvas.drawCircle(cx, centerY, radius, this.strokePaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        ColorSpan tappedSpan = null;
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        int action = motionEvent.getAction();
        // Action 0 is down and 1 is up. Down is consumed so the matching up arrives here; any
        // other action goes to View.
        if (action != 0) {
            if (action != 1) {
                return super.onTouchEvent(motionEvent);
            }
            int measuredWidth = getWidth();
            if (measuredWidth > 0) {
                // Converts the touch to a width fraction, the same scale as span bounds.
                float x = motionEvent.getX() / measuredWidth;
                Iterator it = ((Iterable) this.spans).iterator();
                // A span is hit with a tolerance of 2% of the width on either side.
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ColorSpan span = (ColorSpan) it.next();
                    // The first span in list order wins. For example, a span 0.3..0.5 accepts x
                    // from 0.28 to 0.52.
                    if (x >= span.start - 0.02f && x <= span.end + 0.02f) {
                        tappedSpan = span;
                        break;
                    }
                }
                // Click handling runs on every up over a sized view, whether or not a span was
                // hit.
                super.performClick();
                if (tappedSpan != null && this.onSpanTap != null) {
                    Converter converter = this.onSpanTap;
                    converter.convert(tappedSpan.tag);
                    return true;
                }
            }
        }
        // Down and up are always reported as handled, including on an unsized view or when nothing
        // was hit.
        return true;
    }

    @Override
    public final boolean performClick() {
        // Runs View's click handling but always reports the click as handled.
        super.performClick();
        return true;
    }

    public final void setOnSpanTap(Converter converter) {
        this.onSpanTap = converter;
    }

    public final void setProgress(float value) {
        float validatedValue;

        // NaN and negatives become 0 and values above 1 become 1; for example, 1.5 gives 1 and
        // -0.2 gives 0.
        if (Float.isNaN(value) || value < 0.0f) {
            validatedValue = 0.0f;
        } else {
            validatedValue = value > 1.0f ? 1.0f : value;
        }

        // An unchanged clamped value skips invalidate, so repeated equal calls cause no redraw.
        if (validatedValue == this.progress) {
            return;
        }

        this.progress = validatedValue;

        invalidate();
    }
}
