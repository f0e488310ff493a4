/*
 * Reads one entry of a binary table held by a ValuesHolder. getAccessor finds the entry by its
 * index in the root's list vector and positions a per-thread accessor on it. getCodepointAt and
 * toString then read that entry's fields through the accessor. Fields are found by vtable offset:
 * a zero offset means the field is absent, and reads then fall back to 0. Because the accessor is
 * shared per thread, a position from getAccessor holds only until the next getAccessor call on the
 * same thread.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FontCodepointTable {
    /**
     * One ItemAccessor per thread, created lazily and repositioned on every getAccessor call
     * instead of allocated anew.
     */
    public static final ThreadLocal CACHE = new ThreadLocal<>();
    public volatile int cachedState = 0;
    public final ValuesHolder table;
    /**
     * Index of this entry within the root list vector, not a byte offset.
     */
    public final int tableOffset;

    public FontCodepointTable(ValuesHolder valuesHolder, int index) {
        this.table = valuesHolder;
        this.tableOffset = index;
    }

    /**
     * Returns element index of the entry's codepoint vector (field slot 16), or 0 when that field
     * is absent. No bounds check is made, so index must be below the vector length.
     */
    public final int getCodepointAt(int index) {
        Accessor accessor = this.getAccessor();
        int offset = accessor.offset(16);
        if (offset != 0) {
            ByteBuffer byteBuffer = (ByteBuffer) accessor.bb;
            int vectorField = offset + accessor.position;
            // The stored int is a relative offset to the vector, whose length word comes before
            // its four-byte elements. For example, a field at 40 holding 20 puts the length at 60
            // and element 2 at 60 + 4 + 8 = 72.
            return byteBuffer.getInt(index * 4 + (byteBuffer.getInt(vectorField) + vectorField + 4));
        }
        return 0;
    }

    // Reuses one accessor per thread and points it at this entry of the list.
    public final ItemAccessor getAccessor() {
        ThreadLocal cache = CACHE;
        ItemAccessor item = (ItemAccessor) cache.get();
        if (item == null) {
            item = new ItemAccessor();
            cache.set(item);
        }
        Accessor list = (ListAccessor) this.table.root;
        int offset = list.offset(6);
        if (offset != 0) {
            int vectorField = offset + list.position;
            int vectorStart = ((ByteBuffer) list.bb).getInt(vectorField) + vectorField + 4;
            // Each list slot holds a relative offset to its table. With tableOffset 2 and elements
            // starting at 100, slot 108 is read, and a stored 24 puts the entry at 132.
            int entry = this.tableOffset * 4 + vectorStart;
            int itemPosition = ((ByteBuffer) list.bb).getInt(entry) + entry;
            ByteBuffer byteBuffer = (ByteBuffer) list.bb;
            item.bb = byteBuffer;
            if (byteBuffer != null) {
                item.position = itemPosition;
                // The table's first int is a backward offset to its vtable, whose first short is
                // recorded as vtableSize.
                int vtable = item.vtableStart = itemPosition - byteBuffer.getInt(itemPosition);
                item.vtableSize = ((ByteBuffer) item.bb).getShort(vtable);
                return item;
            }
            // Without a buffer the accessor is zeroed, so no position from an earlier entry
            // remains.
            item.position = 0;
            item.vtableStart = 0;
            item.vtableSize = 0;
        }
        return item;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString());
        stringBuilder.append(", id:");
        Accessor idAccessor = this.getAccessor();
        int idOffset = idAccessor.offset(4);
        int i = 0;
        // The id in slot 4 is printed in hex, or 0 when absent.
        stringBuilder.append(Integer.toHexString(idOffset != 0 ? ((ByteBuffer) idAccessor.bb).getInt(idOffset + idAccessor.position) : 0));
        stringBuilder.append(", codepoints:");
        Accessor codepointAccessor = this.getAccessor();
        int codepointOffset = codepointAccessor.offset(16);
        int count;
        if (codepointOffset != 0) {
            int vectorField = codepointOffset + codepointAccessor.position;
            // Unlike getCodepointAt, this stops before the +4, because the vector's length word is
            // what is read here.
            int vectorStart = ((ByteBuffer) codepointAccessor.bb).getInt(vectorField) + vectorField;
            count = ((ByteBuffer) codepointAccessor.bb).getInt(vectorStart);
        } else {
            count = 0;
        }
        // Each codepoint is printed in hex followed by a space, so codepoints 65 and 66 print as
        // "41 42 ".
        for (; i < count; i++) {
            stringBuilder.append(Integer.toHexString(this.getCodepointAt(i)));
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }
}
