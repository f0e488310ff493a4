/*
 * Immutable value for one route step: instruction text, maneuver, street, a start index, sign
 * texts, exit number, roundabout exit and a lane list. The constructor uses Kotlin's parameter
 * checks to reject null for instruction, signRef, signToward and exitNumber, while maneuver,
 * street and lanes may be null. equals, hashCode and toString each cover all nine fields in
 * declaration order, so two steps are equal only when every field matches.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RouteStep {
    public final String instruction;
    public final String maneuver;
    public final String street;
    public final int startIndex;
    public final String signRef;
    public final String signToward;
    public final String exitNumber;
    public final int roundaboutExit;
    public final List lanes;

    public RouteStep(String instruction, String maneuver, String street, int startIndex, String signRef,
                     String signToward, String exitNumber, int roundaboutExit, List lanes) {
        Intrinsics.checkNotNullParameter(instruction, "instruction");
        Intrinsics.checkNotNullParameter(signRef, "signRef");
        Intrinsics.checkNotNullParameter(signToward, "signToward");
        Intrinsics.checkNotNullParameter(exitNumber, "exitNumber");
        this.instruction = instruction;
        this.maneuver = maneuver;
        this.street = street;
        this.startIndex = startIndex;
        this.signRef = signRef;
        this.signToward = signToward;
        this.exitNumber = exitNumber;
        this.roundaboutExit = roundaboutExit;
        this.lanes = lanes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RouteStep)) {
            return false;
        }
        RouteStep o = (RouteStep) other;
        // Intrinsics.areEqual tolerates null on either side and treats two nulls as equal, so
        // steps with null maneuver, street or lanes can still compare equal.
        if (!Intrinsics.areEqual(this.instruction, o.instruction)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.maneuver, o.maneuver)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.street, o.street)) {
            return false;
        }
        if (this.startIndex != o.startIndex) {
            return false;
        }
        if (!Intrinsics.areEqual(this.signRef, o.signRef)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.signToward, o.signToward)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.exitNumber, o.exitNumber)) {
            return false;
        }
        if (this.roundaboutExit != o.roundaboutExit) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lanes, o.lanes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Usual 31-multiplier chain, built in stages, where a null maneuver or street contributes
        // 0. For example, with an instruction hash h and both of those null, partial is
        // h*31*31*31.
        int partial = (((this.instruction.hashCode() * 31 + (this.maneuver == null ? 0 : this.maneuver.hashCode())) * 31) + (this.street == null ? 0 : this.street.hashCode())) * 31;
        // Each field is added and the running sum is multiplied by 31. The trailing *31 leaves
        // room for the next stage to add its field.
        int withSigns = ((((partial + Integer.hashCode(this.startIndex)) * 31 + this.signRef.hashCode()) * 31 + this.signToward.hashCode()) * 31 + this.exitNumber.hashCode()) * 31;
        int withExit = (withSigns + Integer.hashCode(this.roundaboutExit)) * 31;
        // Lanes are added last with no further multiplier, and a null list adds 0.
        return (this.lanes == null ? 0 : this.lanes.hashCode()) + withExit;
    }

    @Override
    public final String toString() {
        // Lists the fields in declaration order. StringBuilder prints null fields as the text
        // null.
        StringBuilder o = new StringBuilder("RouteStep(instruction=").append(this.instruction).append(", maneuver=").append(this.maneuver).append(", street=");
        o.append(this.street);
        o.append(", startIndex=");
        o.append(this.startIndex);
        o.append(", signRef=");
        o.append(this.signRef).append(", signToward=").append(this.signToward).append(", exitNumber=");
        o.append(this.exitNumber);
        o.append(", roundaboutExit=");
        o.append(this.roundaboutExit);
        o.append(", lanes=");
        o.append(this.lanes);
        o.append(")");
        return o.toString();
    }
}
