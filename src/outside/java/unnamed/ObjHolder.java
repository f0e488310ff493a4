/*
 * Holds one DatabaseDelegate, fixed at construction and not checked for null.
 */
package unnamed;

public final class ObjHolder {
    public final DatabaseDelegate delegate;

    public ObjHolder(DatabaseDelegate db) {
        this.delegate = db;
    }
}
