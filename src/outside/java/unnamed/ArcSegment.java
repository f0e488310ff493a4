/*
 * Extends a path with an arc of radius times scale, then a line to (radius·scale, 0), because sin
 * 90° is 1 and sin 0° is 0.
 */
package unnamed;

public final class ArcSegment extends ArcSegmentBase {
    @Override
    public final void drawArc(PathBuilder pathBuilder, float scale, float radius) {
        pathBuilder.arcTo(radius * scale, 180.0f, 90.0f);
        pathBuilder.lineTo((float) (Math.sin(Math.toRadians(90.0f)) * radius * scale), (float) (Math.sin(Math.toRadians(0.0f)) * radius * scale));
    }
}
