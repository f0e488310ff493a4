/*
 * Copies the four slots of a ServiceHolder into typed final fields. A slot holding a value of
 * another type makes the constructor throw ClassCastException.
 */
package unnamed;

public final class FieldTuple {

    public final Integer intValue;
    public final Long longValue;
    public final TupleDetail detail;
    public final Boolean flag;

    public FieldTuple(ServiceHolder serviceHolder) {
        this.intValue = (Integer) serviceHolder.primary;
        this.longValue = (Long) serviceHolder.secondary;
        this.detail = (TupleDetail) serviceHolder.tertiary;
        this.flag = (Boolean) serviceHolder.quaternary;
    }
}
