/*
 * Immutable snapshot of a driver's timing state, from which remainingBreak and remainingDrive work
 * out how much break is still owed and how much driving time is left. Both methods read only the
 * fields, clamp negative results to zero and keep nothing between calls, so snapshots can be
 * freely compared through equals and hashCode, which cover all nine fields.
 */
package unnamed;

public final class DrivingState {
    public final boolean split;
    public final boolean enabled;
    public final boolean driving;
    /**
     * Durations are in milliseconds, as the limits below show: 1800000 is the 30 min named in the
     * comment on remainingBreak.
     */
    public final long stoppedFor;
    public final long block;
    public final long day;
    public final long weekDriven;
    public final long fortnightDriven;
    public final int restCount;

    public DrivingState(boolean enabled, long block, long day, long weekDriven, long fortnightDriven, int restCount, boolean split, boolean driving, long stoppedFor) {
        this.enabled = enabled;
        this.block = block;
        this.day = day;
        this.weekDriven = weekDriven;
        this.fortnightDriven = fortnightDriven;
        this.restCount = restCount;
        this.split = split;
        this.driving = driving;
        this.stoppedFor = stoppedFor;
    }

    // Break time still owed while stopped: 30 min when split, otherwise 45 min.
    public final long remainingBreak() {
        if (!this.driving) {
            long stoppedFor = this.stoppedFor;
            // A stoppedFor of zero or less also yields 0, the same as while driving, not the full
            // break.
            if (stoppedFor > 0L) {
                if (this.split) {
                    // Example: split with stoppedFor 600000 (10 min) leaves 1200000 (20 min); a
                    // stop longer than the break goes negative and is clamped to 0.
                    long left = 1800000L - stoppedFor;
                    if (left < 0L) {
                        return 0L;
                    }
                    return left;
                }
                long left = 2700000L - stoppedFor;
                if (left < 0L) {
                    return 0L;
                }
                return left;
            }
        }
        return 0L;
    }

    // Driving time left: smallest of the 4.5 h block, the daily limit and the 56 h / 90 h limits.
    public final long remainingDrive() {
        // Each limit is clamped at zero on its own, so an exceeded limit gives 0 instead of
        // pulling the minimum below zero.
        long blockLeft = 16200000L - this.block;
        if (blockLeft < 0L) {
            blockLeft = 0L;
        }
        long day = this.day;
        long dayLimit;
        // 9 h once restCount reaches 2, unless the day is already past 9 h; 10 h otherwise
        if (this.restCount >= 2) {
            dayLimit = 32400000L;
            if (day > 32400000L) {
                dayLimit = 36000000L;
            }
        } else {
            dayLimit = 36000000L;
        }
        long dayLeft = dayLimit - day;
        if (dayLeft < 0L) {
            dayLeft = 0L;
        }
        long weekDriven = this.weekDriven;
        // The 90 h check counts weekDriven plus fortnightDriven, while the 56 h check counts
        // weekDriven alone; the lower of the two applies.
        long weekLeft = Math.min(201600000L - weekDriven, 324000000L - weekDriven - this.fortnightDriven);
        // Example: block 3600000, restCount 2, day 30000000, weekDriven 180000000 and
        // fortnightDriven 100000000 give 12600000, 2400000 and min(21600000, 44000000), so the
        // result is 2400000 (40 min).
        return Math.min(blockLeft, Math.min(dayLeft, weekLeft >= 0L ? weekLeft : 0L));
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DrivingState)) {
            return false;
        }
        DrivingState dayState = (DrivingState) obj;
        if (this.enabled != dayState.enabled) {
            return false;
        }
        if (this.block != dayState.block) {
            return false;
        }
        if (this.day != dayState.day) {
            return false;
        }
        if (this.weekDriven != dayState.weekDriven) {
            return false;
        }
        if (this.fortnightDriven != dayState.fortnightDriven) {
            return false;
        }
        if (this.restCount != dayState.restCount) {
            return false;
        }
        if (this.split != dayState.split) {
            return false;
        }
        if (this.driving != dayState.driving) {
            return false;
        }
        return this.stoppedFor == dayState.stoppedFor;
    }

    public final int hashCode() {
        // Built in field order with the multiplier 31, so states that are equal under equals hash
        // alike.
        return Long.hashCode(this.stoppedFor) + (((((((Boolean.hashCode(this.enabled) * 31 + Long.hashCode(this.block)) * 31 + Long.hashCode(this.day)) * 31 + Long.hashCode(this.weekDriven)) * 31 + Long.hashCode(this.fortnightDriven)) * 31 + Integer.hashCode(this.restCount)) * 31 + Boolean.hashCode(this.split)) * 31 + Boolean.hashCode(this.driving)) * 31;
    }

    public final String toString() {
        return "State(enabled=" + this.enabled + ", block=" + this.block + ", day=" + this.day + "" + this.weekDriven + "" + this.fortnightDriven + "" + this.restCount + ", split=" + this.split + ", driving=" + this.driving + ", stoppedFor=" + this.stoppedFor + ")";
    }
}
