/*
 * Pairs two ItemInfo references with flags. obtain takes an instance from an ObjectPool built with
 * 20 and only allocates a new one when acquire returns null; it does not reset the fields.
 */
package unnamed;

/** Pooled entry that can be reused. */
public final class RecycledEntry {

    public static final ObjectPool POOL =
            new ObjectPool(20);

    public int flags;

    public ItemInfo first;

    public ItemInfo second;

    public static RecycledEntry obtain() {
        RecycledEntry recycled = (RecycledEntry) POOL.acquire();
        return (recycled == null) ? new RecycledEntry() : recycled;
    }
}
