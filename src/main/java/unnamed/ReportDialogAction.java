/*
 * Maps a report kind to one action at a given position. Kinds 0 and 2 open a list dialog whose
 * taps go to a MainActivityClickListener2 built with the same activity and position. Kinds 1 and
 * 3, and every other value, call sendReport on the activity directly with a fixed key and a null
 * third argument. Each branch returns Unit.INSTANCE, so the object can be passed where a Kotlin
 * no-argument function is expected.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Opens the report dialogs or submits a report of the chosen kind for the
 * given location.
 */
public final class ReportDialogAction implements Function0<Unit> {
    /**
     * Selects the branch in invoke; any value other than 0 to 3 falls to the default branch, which
     * sends a baustelle report.
     */
    public final int kind;
    public final MainActivity activity;
    public final GeoPoint position;

    public ReportDialogAction(MainActivity activity, GeoPoint position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public Unit invoke() {
        switch (this.kind) {
        case 0:
            // Asks for the allowed speed at a mobile speed camera.
            MainActivity activity1 = this.activity;

            int startMode1 = MainActivity.startMode;
            // The first entry is a translated label and the rest are literal speed values. The
            // same array is given to the dialog as items and to the listener, so an index the
            // dialog reports can be looked up in it.
            String[] speeds = new String[] {Strings.translate("ohne Angabe"), "30", "50", "60", "70", "80", "100", "120"};
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity1);
            String title1 = Strings.translate("Mobiler Blitzer – erlaubtes Tempo");
            builder1.setTitle(title1);
            // The listener gets the position and the speeds array, so a tapped item can be turned
            // into a report for this location.
            MainActivityClickListener2 speedListener = new MainActivityClickListener2(activity1, this.position, speeds, 3);
            builder1.setItems((CharSequence[]) speeds, speedListener);
            builder1.setNegativeButton(Strings.translate("Abbrechen"), null).show();
            return Unit.INSTANCE;

        case 1:
            MainActivity activity2 = this.activity;

            int startMode2 = MainActivity.startMode;
            // Sends at once, without any dialog or confirmation.
            activity2.sendReport(this.position, "stau", null);
            return Unit.INSTANCE;

        case 2:
            // Asks for the kind of hazard to report.
            MainActivity activity3 = this.activity;

            int startMode3 = MainActivity.startMode;
            String unfallFull = "\uD83D\uDCA5 " + Strings.translate("Unfall");
            Object t1 = unfallFull;
            Object t2 = "unfall";
            // Each Pair holds the shown label first and the report key second. Only the first
            // parts become dialog items, while the whole list of pairs goes to the listener.
            Pair pair1 = new Pair(t1, t2);

            String hindernisFull = "\uD83E\uDDF1 " + Strings.translate("Hindernis / liegengebliebenes Fahrzeug");
            t1 = hindernisFull;
            t2 = "hindernis";
            Pair pair2 = new Pair(t1, t2);

            String glaetteFull = "\uD83E\uDDCA " + Strings.translate("Glätte");
            t1 = glaetteFull;
            t2 = "glaette";
            Pair pair3 = new Pair(t1, t2);

            String gefahrenstelleFull = "⚠ " + Strings.translate("Gefahrenstelle (allgemein)");
            t1 = gefahrenstelleFull;
            t2 = "gefahrenstelle";
            Pair pair4 = new Pair(t1, t2);

            Pair[] pairs = new Pair[] {pair1, pair2, pair3, pair4};
            Iterable entries = Arrays.asList(pairs);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity3);
            String gefahrenstelleFull2 = "⚠ " + Strings.translate("Gefahrenstelle melden");
            builder2.setTitle(gefahrenstelleFull2);

            // Here entries is a Collection from Arrays.asList, so this yields its size, 4. The
            // default of 10 would apply only to an iterable that is not a collection.
            int size = CollectionsKt.collectionSizeOrDefault(entries, 10);
            ArrayList labels = new ArrayList(size);

            Iterator iterator = entries.iterator();
            Object entry;
            while (iterator.hasNext()) {
                entry = (Pair) iterator.next();

                Object label = ((Pair) entry).getFirst();
                labels.add((String) label);
            }

            // toArray keeps the pair order, so dialog item i matches pair i of entries, which the
            // listener also receives.
            Object[] labelArray = (Object[]) labels.toArray(new String[0]);
            Object[] items = labelArray;
            MainActivityClickListener2 hazardListener = new MainActivityClickListener2(activity3, this.position, entries, 2);
            builder2.setItems((CharSequence[]) items, hazardListener);
            builder2.setNegativeButton(Strings.translate("Abbrechen"), null).show();
            return Unit.INSTANCE;

        case 3:
            MainActivity activity4 = this.activity;

            int startMode4 = MainActivity.startMode;
            activity4.sendReport(this.position, "sperrung", null);
            return Unit.INSTANCE;

        // Covers kind 4 and any unexpected value alike.
        default:
            MainActivity activity5 = this.activity;

            int startMode5 = MainActivity.startMode;
            activity5.sendReport(this.position, "baustelle", null);
            return Unit.INSTANCE;
        }
    }
}
