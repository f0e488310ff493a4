/*
 * A Policy whose decision reads only the status field: 1 maps to FOR_STATUS_ONE and every other
 * value to FOR_OTHER_STATUS. Its duration is the fixed value given at construction.
 */
package unnamed;

public final class TimedPolicy implements Policy {
    
    public final long durationMillis;
    
    public TimedPolicy(long durationMillis) {
        this.durationMillis = durationMillis;
    }
    
    @Override
    public final Decision evaluate(StatusInfo location) {
        return location.status == 1 ? Decision.FOR_STATUS_ONE : Decision.FOR_OTHER_STATUS;
    }
    
    @Override
    public final long getDurationMillis() {
        return durationMillis;
    }
}
