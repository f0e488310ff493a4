/*
 * Geometry helpers for directional focus search, comparing a source rectangle with candidate
 * rectangles. beamsOverlap, isCandidate and the two distance functions are the building blocks,
 * and isBetterCandidate combines them. Each method throws IllegalArgumentException for any
 * direction outside the four values.
 */
package unnamed;

import android.graphics.Rect;

// Directions are the View.FOCUS_LEFT/UP/RIGHT/DOWN values 17, 33, 66 and 130.
public abstract class FocusHelper {
    /**
     * Returns false unless dest lies in the source's beam and best does not. For left and right,
     * such a dest always wins. For up and down, it wins when best overlaps the source on the
     * movement axis, or when dest's gap is smaller than best's far-edge distance (at least 1).
     * Example moving up: source.top 100, dest.bottom 90 and best.top 50 give 10 < 50, so the
     * result is true.
     */
    public static boolean isBetterCandidate(int direction, Rect source, Rect dest, Rect best) {
        boolean destInBeam = beamsOverlap(direction, source, dest);
        if (!beamsOverlap(direction, source, best) && destInBeam) {
            if (direction != 17) {
                if (direction != 33) {
                    if (direction != 66) {
                        if (direction == 130) {
                            if (source.bottom > best.top) {
                                return true;
                            }
                        } else {
                            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                        }
                    } else if (source.right > best.left) {
                        return true;
                    }
                } else if (source.top < best.bottom) {
                    return true;
                }
            } else if (source.left < best.right) {
                return true;
            }
            if (direction != 17 && direction != 66) {
                final int dist = majorAxisDistance(direction, source, dest);
                // distance from the source to the far edge of the best candidate
                int farEdgeDistance;
                if (direction == 17) {
                    farEdgeDistance = source.left - best.left;
                } else if (direction == 33) {
                    farEdgeDistance = source.top - best.top;
                } else if (direction == 66) {
                    farEdgeDistance = best.right - source.right;
                } else if (direction == 130) {
                    farEdgeDistance = best.bottom - source.bottom;
                } else {
                    throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                }
                final int max = Math.max(1, farEdgeDistance);
                if (dist < max) {
                    return true;
                }
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks overlap on the axis perpendicular to movement, with edges included. For left and
     * right it compares vertical extents, so rectangles that only touch at an edge still count.
     */
    public static boolean beamsOverlap(int direction, Rect source, Rect dest) {
        if (direction != 17 && direction != 66) {
            if (direction == 33 || direction == 130) {
                return dest.right >= source.left && dest.left <= source.right;
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        } else {
            return dest.bottom >= source.top && dest.top <= source.bottom;
        }
    }

    /**
     * Checks that dest lies in the given direction from source. Example for 130: source top 0 and
     * bottom 50, with dest top 60 and bottom 100, gives true. A dest equal to the source fails
     * because it needs both the near-edge test and the strict far-edge test.
     */
    public static boolean isCandidate(int direction, Rect source, Rect dest) {
        if (direction != 17) {
            if (direction != 33) {
                if (direction != 66) {
                    if (direction != 130) {
                        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                    } else if ((source.top < dest.top || source.bottom <= dest.top) && source.bottom < dest.bottom) {
                        return true;
                    }
                } else if ((source.left < dest.left || source.right <= dest.left) && source.right < dest.right) {
                    return true;
                }
            } else if ((source.bottom > dest.bottom || source.top >= dest.bottom) && source.top > dest.top) {
                return true;
            }
        } else if ((source.right > dest.right || source.left >= dest.right) && source.left > dest.left) {
            return true;
        }
        return false;
    }

    /**
     * Measures the gap between the facing edges along the direction of movement. Overlapping
     * rectangles give 0. Example for 66: source.right 100 and dest.left 80 give -20, which is
     * clamped to 0.
     */
    public static int majorAxisDistance(int direction, Rect source, Rect dest) {
        int distance;
        if (direction == 17) {
            distance = source.left - dest.right;
        } else if (direction == 33) {
            distance = source.top - dest.bottom;
        } else if (direction == 66) {
            distance = dest.left - source.right;
        } else if (direction == 130) {
            distance = dest.top - source.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, distance);
    }

    /**
     * Measures the absolute offset between the two centres across the movement axis. Centres use
     * integer division, so odd widths and heights round down.
     */
    public static int minorAxisDistance(int direction, Rect source, Rect dest) {
        if (direction != 17 && direction != 66) {
            if (direction == 33 || direction == 130) {
                return Math.abs((source.left + (source.width() / 2)) - (dest.left + (dest.width() / 2)));
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        } else {
            return Math.abs((source.top + (source.height() / 2)) - (dest.top + (dest.height() / 2)));
        }
    }
}
