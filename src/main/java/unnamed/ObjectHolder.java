/*
 * Wraps a single object, which may be null, in an immutable public field.
 */
package unnamed;

public final class ObjectHolder {

    public final Object value;

    public ObjectHolder(final Object value) {
        this.value = value;
    }
}
