package unnamed;

public final class SingletonImmutableList2 extends ImmutableListBase {
    /**
     * Only one element is exposed, although elements can hold more entries.
     */
    public final transient Object[] elements;
    public final transient int length;
    public final transient int offset;

    public SingletonImmutableList2(int i, Object[] objArr) {
        super(1);
        this.elements = objArr;
        this.offset = i;
        this.length = 1;
    }

    @Override
    public final Object get(int i) {
        sa3.a(i, this.length);
        // entries are stored in pairs, so the element sits at 2 * i plus the offset
        Object obj = this.elements[i + i + this.offset];
        // This throws NullPointerException if the stored slot is null, instead of returning null.
        obj.getClass();
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
