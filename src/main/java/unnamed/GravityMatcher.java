/*
 * Tests position and otherPosition against start and end using the comparison flags packed into
 * gravity. matchesGravity reads only these fields, so callers set all five before calling it.
 */
package unnamed;

public final class GravityMatcher {
    public int gravity;
    public int start;
    public int end;
    public int position;
    public int otherPosition;

    // Each 3-bit group of the flags lists the allowed comparison results (1 greater, 2 equal, 4 less).
    public final boolean matchesGravity() {
        int gravity = this.gravity;
        int comparison = 2;
        if ((gravity & 7) != 0) {
            int position = this.position;
            int start = this.start;
            // A group whose bits are all zero places no condition. For example, gravity 6 with
            // position 3 and start 5 gives 4 (less); 4 & 6 is nonzero, so this check passes.
            if (((position > start ? 1 : position == start ? 2 : 4) & gravity) == 0) {
                return false;
            }
        }
        if ((gravity & 112) != 0) {
            int position = this.position;
            int end = this.end;
            if ((((position > end ? 1 : position == end ? 2 : 4) << 4) & gravity) == 0) {
                return false;
            }
        }
        if ((gravity & 1792) != 0) {
            int otherPosition = this.otherPosition;
            int start = this.start;
            if ((((otherPosition > start ? 1 : otherPosition == start ? 2 : 4) << 8) & gravity) == 0) {
                return false;
            }
        }
        if ((gravity & 28672) != 0) {
            int otherPosition = this.otherPosition;
            int end = this.end;
            // Same test as the groups above, written with comparison preset to 2 for the equal
            // case and shifted into bits 12 to 14.
            if (otherPosition > end) {
                comparison = 1;
            } else if (otherPosition != end) {
                comparison = 4;
            }
            if ((gravity & (comparison << 12)) == 0) {
                return false;
            }
        }
        return true;
    }
}
