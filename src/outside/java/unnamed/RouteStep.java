package unnamed;

import java.util.List;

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
        Checks.checkParameter(instruction, "instruction");
        Checks.checkParameter(signRef, "signRef");
        Checks.checkParameter(signToward, "signToward");
        Checks.checkParameter(exitNumber, "exitNumber");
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
        if (!Checks.areEqual(this.instruction, o.instruction)) {
            return false;
        }
        if (!Checks.areEqual(this.maneuver, o.maneuver)) {
            return false;
        }
        if (!Checks.areEqual(this.street, o.street)) {
            return false;
        }
        if (this.startIndex != o.startIndex) {
            return false;
        }
        if (!Checks.areEqual(this.signRef, o.signRef)) {
            return false;
        }
        if (!Checks.areEqual(this.signToward, o.signToward)) {
            return false;
        }
        if (!Checks.areEqual(this.exitNumber, o.exitNumber)) {
            return false;
        }
        if (this.roundaboutExit != o.roundaboutExit) {
            return false;
        }
        if (!Checks.areEqual(this.lanes, o.lanes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int partial = HashCombiner.hashString(HashCombiner.hashString(this.instruction.hashCode() * 31, 31, this.maneuver), 31, this.street);
        int withSigns = HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashInt(this.startIndex, partial, 31), 31, this.signRef), 31, this.signToward), 31, this.exitNumber);
        int withExit = HashCombiner.hashInt(this.roundaboutExit, withSigns, 31);
        return this.lanes.hashCode() + withExit;
    }

    @Override
    public final String toString() {
        StringBuilder o = DialogUtils.builderOf("RouteStep(instruction=", this.instruction, ", maneuver=", this.maneuver, ", street=");
        o.append(this.street);
        o.append(", startIndex=");
        o.append(this.startIndex);
        o.append(", signRef=");
        HashCombiner.appendFields(o, this.signRef, ", signToward=", this.signToward, ", exitNumber=");
        o.append(this.exitNumber);
        o.append(", roundaboutExit=");
        o.append(this.roundaboutExit);
        o.append(", lanes=");
        o.append(this.lanes);
        o.append(")");
        return o.toString();
    }
}
