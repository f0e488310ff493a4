/*
 * Unpacks a three-slot holder into typed request, location and options fields, where a slot of the
 * wrong type fails with ClassCastException.
 */
package unnamed;

public final class RequestParams {
    public final SettingsSnapshot request;
    public final LocationSpec location;
    public final FieldTuple options;

    public RequestParams(TupleHolder tupleHolder) {
        super();
        this.request = (SettingsSnapshot) tupleHolder.first;
        this.location = (LocationSpec) tupleHolder.second;
        this.options = (FieldTuple) tupleHolder.third;
    }
}
