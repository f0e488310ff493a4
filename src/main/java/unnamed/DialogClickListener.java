/*
 * One dialog click listener serves many dialogs. The kind field picks the action, and owner and
 * payload are cast to whatever that action needs. Kinds 3, 4, 5, 7 and 9 use the clicked item's
 * index to pick from a list or array payload. The other kinds act on their fixed pair of objects.
 * Each branch returns right after its action, so exactly one action runs per click.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garlavia.app.DashcamActivity;
import de.garlavia.app.MainActivity;
import de.garlavia.app.OrdersActivity;
import de.garlavia.app.PodActivity;
import de.garlavia.app.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick. Any value not matched by cases 0 to 10 falls into the update
     * branch.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public DialogClickListener(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        Object target = this.owner;
        Object extra = this.payload;
        switch(this.kind) {
            case 0: {
                File file = (File) target;
                DashcamActivity activity = (DashcamActivity) extra;
                // The recordings list is refreshed after the delete so the dialog's result shows
                // at once.
                file.delete();
                activity.refreshRecordings();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                RouteEvent event = (RouteEvent) extra;
                activity.handleEvent(event);
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                String orderId = (String) extra;
                // The order is marked done before the active dispatch is cleared.
                activity.updateOrderStatus(orderId, "erledigt");
                activity.getDispatch().setActive(null);
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                ArrayList events = (ArrayList) extra;
                // The same clicked element supplies both the event id and the event object.
                activity.selectEvent(((RouteEvent) events.get(index)).id, (RouteEvent) events.get(index));
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) target;
                activity.requestRoute(new RouteRequest((Destination) ((List) extra).get(index)));
                return;
            }
            case 5: {
                OrdersActivity activity = (OrdersActivity) target;
                ArrayList entries = (ArrayList) extra;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // collectionSizeOrDefault returns the list's own size here, so the label list is
                // presized to the number of entries.
                ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
                int size = entries.size();
                int position = 0;
                while (position < size) {
                    Object entry = entries.get(position);
                    position++;
                    // Each entry is a Pair whose first element is shown as the item label. The
                    // full entries list goes to EntryClickListener, so the second click can reach
                    // the rest of each Pair.
                    labels.add((String) ((Pair) entry).getFirst());
                }
                builder.setItems((CharSequence[]) labels.toArray(new String[0]), new EntryClickListener(entries, 2));
                builder.show();
                return;
            }
            case 6: {
                PodActivity activity = (PodActivity) target;
                ImageView thumb = (ImageView) extra;
                ViewGroup thumbs = activity.thumbRow;
                // indexOfChild gives -1 when the thumbnail is no longer in the row, so a repeated
                // click removes nothing.
                int indexOfChild = thumbs.indexOfChild(thumb);
                if (indexOfChild >= 0) {
                    // The view and the photo are removed at the same index, which keeps the
                    // thumbnails and the photos list in step.
                    activity.thumbRow.removeViewAt(indexOfChild);
                    activity.photos.remove(indexOfChild);
                }
                return;
            }
            case 7: {
                TextToSpeechManager tts = (TextToSpeechManager) target;
                String[] genders = (String[]) extra;
                String gender = genders[index];
                SharedPreferences prefs = tts.prefs;
                // The chosen gender is saved, the stored voice is cleared and ttsVersion is
                // bumped, for example from 0 to 1 on first use.
                prefs.edit().putString("ttsVoiceGender", gender).remove("ttsVoice")
                        .putInt("ttsVersion", prefs.getInt("ttsVersion", 0) + 1).apply();
                // The engine is stopped and then restarted so the new gender setting is read.
                tts.stop();
                tts.restart(null);
                return;
            }
            case 8: {
                EditText input = (EditText) target;
                SettingsActivity activity = (SettingsActivity) extra;
                String key = input.getText().toString();
                // An empty key skips the format check and is still saved, as an empty string. The
                // pattern accepts 8-4-4-4-12 hexadecimal groups.
                if (key.length() > 0) {
                    Pattern pattern = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
                    // an unusual key is only reported, it is saved anyway
                    if (!pattern.matcher(key).matches()) {
                        activity.showToast(Strings.tr("Der Schl\u00fcssel sieht ungew\u00f6hnlich aus \u2013 bitte pr\u00fcfen"));
                    }
                }
                activity.settings.edit().putString("tankerkoenigKey", key).apply();
                activity.refreshList();
                return;
            }
            case 9: {
                SettingsActivity activity = (SettingsActivity) target;
                SharedPreferences.Editor editor = activity.settings.edit()
                        .putString("ttsEngine", (String) ((Pair) ((List) extra).get(index)).getFirst()).remove("ttsVoice");
                editor.putInt("ttsVersion", activity.settings.getInt("ttsVersion", 0) + 1).apply();
                TextToSpeechManager tts = activity.tts;
                if (tts != null) {
                    // The running engine is released and the field set to null, so the next
                    // navigation start creates one with the new engine.
                    tts.release();
                }
                activity.tts = null;
                activity.showToast(Strings.tr("Wird beim n\u00e4chsten Start der Navigation verwendet"));
                activity.refreshList();
                return;
            }
            case 10: {
                Routeplanner planner = (Routeplanner) target;
                Order order = (Order) extra;
                // Both per-order keys are built from the order id, and they are removed in one
                // edit before the planner refreshes.
                planner.prefs.edit().remove("dwell_" + order.id).remove("dl_" + order.id).apply();
                planner.refresh();
                return;
            }
            default: {
                BaseActivity activity = (BaseActivity) target;
                UpdateInfo update = (UpdateInfo) extra;
                // installing the update needs the "install unknown apps" permission first
                if (!activity.getPackageManager().canRequestPackageInstalls()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(Strings.tr("Einmalige Erlaubnis"));
                    builder.setMessage(Strings.tr("Damit sich Navora selbst aktualisieren kann, erlaube im n\u00e4chsten Bildschirm \u201eAus dieser Quelle zulassen\u201c.")
                            + " "
                            + Strings.tr("Danach zur\u00fcck und noch einmal \u201eJetzt aktualisieren\u201c tippen."));
                    // Weiter hands off to ActivityDialogListener kind 4. The toast-free message
                    // asks the user to tap update again afterwards.
                    builder.setPositiveButton(Strings.tr("Weiter"), new ActivityDialogListener(4, activity));
                    builder.setNegativeButton(Strings.tr("Abbrechen"), null).show();
                } else {
                    // The horizontal bar with max 100 reports progress as a percentage.
                    ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    bar.setMax(100);
                    TextView label = new TextView(activity);
                    label.setText(Strings.tr("Lade Version {0} \u2026", update.getVersionName()));
                    LinearLayout layout = new LinearLayout(activity);
                    // An orientation of 1 stacks the label above the bar.
                    layout.setOrientation(1);
                    // Padding is 20 density-independent pixels converted to pixels. At density 2.0
                    // that is 40 px at the sides and 20 px at the top.
                    int padding = MathKt.roundToInt(20 * activity.getResources().getDisplayMetrics().density);
                    layout.setPadding(padding, padding / 2, padding, 0);
                    layout.addView(label);
                    layout.addView(bar);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(Strings.tr("Update wird geladen"));
                    builder.setView(layout);
                    // The dialog cannot be dismissed by the user while the download runs, so the
                    // task must close it.
                    builder.setCancelable(false);
                    AlertDialog progressDialog = builder.show();
                    // The download runs in the activity's lifecycle scope, so the coroutine is
                    // cancelled if the activity is destroyed. The dialog, bar and label are passed
                    // in so the task can update and close them.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateDownloadTask(activity, update, progressDialog, bar, label, null));
                }
                return;
            }
        }
    }
}
