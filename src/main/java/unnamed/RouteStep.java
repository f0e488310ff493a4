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
    public final List<Lane> lanes;

    public RouteStep(String instruction, String maneuver, String street, int startIndex, String signRef,
                     String signToward, String exitNumber, int roundaboutExit, List<Lane> lanes) {
        java.util.Objects.requireNonNull(instruction, "instruction");
        java.util.Objects.requireNonNull(signRef, "signRef");
        java.util.Objects.requireNonNull(signToward, "signToward");
        java.util.Objects.requireNonNull(exitNumber, "exitNumber");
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
        if (!java.util.Objects.equals(this.instruction, o.instruction)) {
            return false;
        }
        if (!java.util.Objects.equals(this.maneuver, o.maneuver)) {
            return false;
        }
        if (!java.util.Objects.equals(this.street, o.street)) {
            return false;
        }
        if (this.startIndex != o.startIndex) {
            return false;
        }
        if (!java.util.Objects.equals(this.signRef, o.signRef)) {
            return false;
        }
        if (!java.util.Objects.equals(this.signToward, o.signToward)) {
            return false;
        }
        if (!java.util.Objects.equals(this.exitNumber, o.exitNumber)) {
            return false;
        }
        if (this.roundaboutExit != o.roundaboutExit) {
            return false;
        }
        if (!java.util.Objects.equals(this.lanes, o.lanes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(instruction, maneuver, street, startIndex, signRef, signToward, exitNumber,
                roundaboutExit, lanes);
    }

    @Override
    public final String toString() {
        return "RouteStep(instruction=" + instruction + ", maneuver=" + maneuver + ", street=" + street
                + ", startIndex=" + startIndex + ", signRef=" + signRef + ", signToward=" + signToward
                + ", exitNumber=" + exitNumber + ", roundaboutExit=" + roundaboutExit + ", lanes=" + lanes + ")";
    }
}
