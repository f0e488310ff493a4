/*
 * Immutable snapshot of progress along a route: offset from and distance along it, the segment and
 * step index, the next two steps, remaining distance and time, and an arrival flag. It carries no
 * logic beyond value equality, hashing and a readable toString over all ten fields.
 */
package unnamed;

public final class RouteProgress {
    public final boolean arrived;
    public final int segment;
    public final int stepIndex;
    public final double offRoute;
    public final double along;
    /**
     * nextStep and afterNext may be null; equals and hashCode treat null as an ordinary value that
     * hashes to 0.
     */
    public final RouteStep nextStep;
    public final RouteStep afterNext;
    public final double distToNext;
    public final double remaining;
    public final double remainingTime;

    public RouteProgress(double offRoute, double along, int segment, int stepIndex, RouteStep nextStep, RouteStep afterNext, double distToNext, double remaining, double remainingTime, boolean arrived) {
        this.offRoute = offRoute;
        this.along = along;
        this.segment = segment;
        this.stepIndex = stepIndex;
        this.nextStep = nextStep;
        this.afterNext = afterNext;
        this.distToNext = distToNext;
        this.remaining = remaining;
        this.remainingTime = remainingTime;
        this.arrived = arrived;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteProgress)) {
            return false;
        }
        RouteProgress routeProgress = (RouteProgress) obj;
        // Doubles compare with Double.compare, so NaN matches NaN and 0.0 differs from -0.0, in
        // line with Double.hashCode; the cheap primitive checks run before the step objects are
        // compared.
        if (Double.compare(this.offRoute, routeProgress.offRoute) != 0 || Double.compare(this.along, routeProgress.along) != 0 || this.segment != routeProgress.segment || this.stepIndex != routeProgress.stepIndex) {
            return false;
        }
        RouteStep ownNextStep = this.nextStep;
        RouteStep otherNextStep = routeProgress.nextStep;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(ownNextStep, otherNextStep)) {
            return false;
        }
        RouteStep ownAfterNext = this.afterNext;
        RouteStep otherAfterNext = routeProgress.afterNext;
        return kotlin.jvm.internal.Intrinsics.areEqual(ownAfterNext, otherAfterNext) && Double.compare(this.distToNext, routeProgress.distToNext) == 0 && Double.compare(this.remaining, routeProgress.remaining) == 0 && Double.compare(this.remainingTime, routeProgress.remainingTime) == 0 && this.arrived == routeProgress.arrived;
    }

    public final int hashCode() {
        int nextStepHash;
        // A 31-multiplier chain in field order starting from offRoute, where the int fields add
        // their raw value. Any change to the fields compared in equals must be mirrored here.
        int alongHash = (Double.hashCode(this.along) + Double.hashCode(this.offRoute) * 31) * 31;
        int segmentHash = (this.segment + alongHash) * 31;
        int stepIndexHash = (this.stepIndex + segmentHash) * 31;
        RouteStep routeStep = this.nextStep;
        if (routeStep == null) {
            nextStepHash = 0;
        } else {
            nextStepHash = routeStep.hashCode();
        }
        int hash = (stepIndexHash + nextStepHash) * 31;
        RouteStep afterNextStep = this.afterNext;
        // The last term adds Boolean.hashCode(arrived), which is 1231 for true and 1237 for false,
        // without a further multiply.
        return Boolean.hashCode(this.arrived) + (Double.hashCode(this.remainingTime) + (Double.hashCode(this.remaining) + (Double.hashCode(this.distToNext) + (hash + (afterNextStep != null ? afterNextStep.hashCode() : 0)) * 31) * 31) * 31) * 31;
    }

    public final String toString() {
        return "Progress(offRoute=" + this.offRoute + ", along=" + this.along + ", segment=" + this.segment + ", stepIndex=" + this.stepIndex + ", nextStep=" + this.nextStep + ", afterNext=" + this.afterNext + ", distToNext=" + this.distToNext + ", remaining=" + this.remaining + ", remainingTime=" + this.remainingTime + ", arrived=" + this.arrived + ")";
    }
}
