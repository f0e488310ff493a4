/*
 * Runs the tapped picker row's action: the dialog's row index selects a Pair in entries, and its
 * second element is invoked as a no-argument function.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/** A picker of (label, action) entries: the tapped entry's action runs. */
public final class EntryClickListener implements DialogInterface.OnClickListener {
    /**
     * Must hold the entries in the order the dialog shows their labels, since the row index picks
     * one.
     */
    public final List entries;
    public final int kind;

    public EntryClickListener(List entries, int kind) {
        this.entries = entries;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Function0) ((Pair) entries.get(which)).getSecond()).invoke();
    }
}
