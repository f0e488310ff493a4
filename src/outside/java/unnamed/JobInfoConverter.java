/*
 * Holds a work request store and a ComponentName pointing at WorkManager's SystemJobService within
 * the application context. The static block calls Logger2.tag with the converter's name.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

public final class JobInfoConverter {
    public final WorkRequestStore scheduler;
    public final ComponentName component;

    static {
        Logger2.tag("SystemJobInfoConverter");
    }

    public JobInfoConverter(Context context, WorkRequestStore workRequestStore) {
        this.scheduler = workRequestStore;
        // Uses the application context so the component does not keep a reference to the caller's
        // context.
        this.component = new ComponentName(context.getApplicationContext(), SystemJobService.class);
    }
}
