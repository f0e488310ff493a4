package unnamed;

import android.database.Cursor;

/**
* Holds a cursor reference.
*/
public final class CursorHolder {
    /**
     * Mutable and unsynchronized; this holder never closes the cursor.
     */
    public Cursor cursor;
}
