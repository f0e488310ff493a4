/*
 * Exposes a platform SQLite open helper through DatabaseOpenHelper, created lazily by a LazyValue
 * whose initializer receives this object. close and setWriteAheadLoggingEnabled first check
 * whether the helper already exists and touch it only in that case, so neither call forces it to
 * be created. The write-ahead flag is stored in a field either way.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public final class FrameworkSQLiteOpenHelper implements DatabaseOpenHelper {
    public final Context context;
    public final String name;
    public final Event callback;
    public final boolean firstOption;
    public final boolean secondOption;
    public final LazyValue lazyHelper;
    public boolean writeAheadLoggingEnabled;

    public FrameworkSQLiteOpenHelper(Context context, String name, Event callback, boolean firstOption, boolean secondOption) {
        Checks.checkParameter(callback, "callback");
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.lazyHelper = new LazyValue(new HelperInitializer(0, this));
    }

    @Override
    public final SqlDatabase getWritableDatabase() {
        // This call creates the lazy helper if it does not exist yet, then asks it for the
        // database.
        return ((PlatformOpenHelper) this.lazyHelper.getValue()).getDatabase(true);
    }

    @Override
    public final void close() {
        LazyValue lazy = this.lazyHelper;
        if (lazy.value != LazyState.UNINITIALIZED) {
            ((PlatformOpenHelper) lazy.getValue()).close();
        }
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        LazyValue lazy = this.lazyHelper;
        if (lazy.value != LazyState.UNINITIALIZED) {
            // PlatformOpenHelper is used as an SQLiteOpenHelper here, so the framework's own
            // write-ahead setting is applied to an already-created helper.
            SQLiteOpenHelper helper = (PlatformOpenHelper) lazy.getValue();
            Checks.checkParameter(helper, "sQLiteOpenHelper");
            helper.setWriteAheadLoggingEnabled(enabled);
        }
        this.writeAheadLoggingEnabled = enabled;
    }
}
