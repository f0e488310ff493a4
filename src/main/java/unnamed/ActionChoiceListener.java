/*
 * Dispatches dialog clicks for several screens through one listener class. The type code picks a
 * branch in onClick, and the four Object slots carry that branch's inputs, cast back to their real
 * types there. The branches handle favourite-address menu actions, reopening the address dialog,
 * company invitations and disconnections, firm selection, text-to-speech voice choice, and saving
 * an order's dwell time and deadline. Branch 3 builds a new listener of type 4 for its confirm
 * button, so ending a company connection passes through this class twice. Background work is
 * launched in the activity's lifecycle scope.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.speech.tts.Voice;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.MainActivity;
import de.garlavia.app.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Any type outside 0 to 6 reaches the default branch, which treats the slots as two EditTexts, a
 * Routeplanner and an Order.
 */
public final class ActionChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; the casts at the top of each branch show what that type
     * expects in the slots.
     */
    public final int type;
    /**
     * onClick reads the slots as first (data), second (context), third (primary) and fourth
     * (secondary); their meaning depends on type.
     */
    public final Object data;
    public final Object context;
    public final Object primary;
    public final Object secondary;

    /**
     * Fixed to type 1. The activity goes into context and the place into data, which case 1 reads
     * back as second and first.
     */
    public ActionChoiceListener(MainActivity activity, AddressData place, String key, String label) {
        this.type = 1;
        this.context = activity;
        this.data = place;
        this.primary = key;
        this.secondary = label;
    }

    /**
     * Stores the arguments in order into data, context, primary and secondary, so callers pass
     * them in the order the chosen branch casts them, as case 3 does when it creates a type 4
     * listener.
     */
    public ActionChoiceListener(Object first, Object second, Object third, Object fourth, int type) {
        this.type = type;
        this.data = first;
        this.context = second;
        this.primary = third;
        this.secondary = fourth;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Object fourth = this.secondary;
        Object third = this.primary;
        Object second = this.context;
        Object first = this.data;
        int kind = this.type;
        switch (kind) {
            case 0: {
                ArrayList actions = (ArrayList) first;
                MainActivity mainActivity = (MainActivity) second;
                String key = (String) third;
                String label = (String) fourth;
                int startMode = MainActivity.startMode;
                // The clicked position i indexes the same label list the menu showed, and the
                // label text, not the position, picks the action; a label matching none of the
                // checks does nothing.
                String action = (String) actions.get(i);
                if (Intrinsics.areEqual(action, Strings.translate("Adresse eingeben"))) {
                    mainActivity.destinationName = key;
                    mainActivity.showAddressDialog(null);
                    return;
                }
                if (Intrinsics.areEqual(action, Strings.translate("Suchen"))) {
                    mainActivity.destinationName = key;
                    mainActivity.handleAction("search");
                    mainActivity.showToast(Strings.translate("{0} suchen …", label));
                    return;
                }
                if (Intrinsics.areEqual(action, Strings.translate("Aktuelles Ziel übernehmen"))) {
                    CurrentOrder currentOrder = mainActivity.activeRoute;
                    // Without an active route there is no target to copy, so the click is ignored.
                    if (currentOrder != null) {
                        mainActivity.saveFavourite(key, currentOrder.target);
                        return;
                    }
                    return;
                }
                if (Intrinsics.areEqual(action, Strings.translate("Aktuelle Position"))) {
                    GeoPoint geoPoint = mainActivity.currentPosition;
                    // With no known position nothing is saved; otherwise a new Customer at that
                    // point is stored under key with the label plus a location suffix.
                    if (geoPoint != null) {
                        mainActivity.saveFavourite(key, new Customer(geoPoint, Strings.translate("{0} (Standort)", label)));
                        return;
                    }
                    return;
                }
                if (Intrinsics.areEqual(action, Strings.translate("Löschen"))) {
                    SharedPreferences sharedPreferences = mainActivity.settings;
                    // settings is a Kotlin lateinit property: reading it before it is set throws
                    // instead of continuing with null.
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // Favourites live under keys of the form fav_<key>, so key "home" removes
                    // fav_home.
                    sharedPreferences.edit().remove("fav_".concat(key)).apply();
                    mainActivity.showToast(Strings.translate("{0} gelöscht", label));
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) second;
                AddressData place = (AddressData) first;
                String key = (String) third;
                String label = (String) fourth;
                activity.showAddressDialog(place, key, label);
                return;
            }
            case 2: {
                BaseActivity activity = (BaseActivity) first;
                ApiClient apiClient = (ApiClient) second;
                CompanyItem company = (CompanyItem) third;
                Function0 doneHandler = (Function0) fourth;
                // lifecycleScope cancels the task when the activity is destroyed; doneHandler is
                // handed to the task.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new InviteResponseTask(apiClient, company, false, false, activity, doneHandler, null));
                return;
            }
            case 3: {
                List items = (List) first;
                BaseActivity activity = (BaseActivity) second;
                ApiClient apiClient = (ApiClient) third;
                FirmsHolder firms = (FirmsHolder) fourth;
                CompanyItem company = (CompanyItem) items.get(i);
                // Pending invitations open the invite dialog; any other status offers to end the
                // connection instead.
                if (company.status.equals("pending")) {
                    UiUtils.showInviteDialog(activity, apiClient, company, firms);
                    return;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                String companyName = company.company;
                alertDialogBuilder.setTitle(companyName);
                alertDialogBuilder.setMessage(Strings.translate("Verbindung zu {0} beenden? Die Firma kann dir dann keine Aufträge mehr schicken.", companyName));
                // The confirm button gets a type 4 listener holding the same activity, client,
                // company and firms, which launches the work; Cancel passes null, so it only
                // closes the dialog.
                alertDialogBuilder.setPositiveButton(Strings.translate("Beenden"), new ActionChoiceListener(activity, apiClient, company, firms, 4));
                alertDialogBuilder.setNegativeButton(Strings.translate("Abbrechen"), null);
                alertDialogBuilder.show();
                return;
            }
            case 4: {
                BaseActivity activity = (BaseActivity) first;
                ApiClient apiClient = (ApiClient) second;
                CompanyItem company = (CompanyItem) third;
                FirmsHolder firms = (FirmsHolder) fourth;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionCoroutine(apiClient, company, activity, firms, null, 3));
                return;
            }
            case 5: {
                ArrayList firmList = (ArrayList) first;
                BaseActivity activity = (BaseActivity) second;
                ApiClient apiClient = (ApiClient) third;
                FirmsHolder firms = (FirmsHolder) fourth;
                // The chooser is dismissed before the work starts, then position i picks the
                // Choice from firmList.
                dialog.dismiss();
                Choice firm = (Choice) firmList.get(i);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionCoroutine(apiClient, firm, activity, firms, null, 2));
                return;
            }
            case 6: {
                TextToSpeechManager tts = (TextToSpeechManager) first;
                List voices = (List) second;
                Ref.IntRef ui = (Ref.IntRef) third;
                SettingsActivity activity = (SettingsActivity) fourth;
                int noRequest = SettingsActivity.NO_REQUEST;
                // The voice index comes from ui.element, not from the clicked position i.
                tts.saveVoice(((Voice) voices.get(ui.element)).getName());
                // refreshList runs only after saveVoice has stored the chosen name.
                activity.refreshList();
                return;
            }
            default: {
                EditText dwellMinutes = (EditText) first;
                Routeplanner planner = (Routeplanner) second;
                String key = ((Order) third).id;
                EditText editText = (EditText) fourth;
                // Whitespace is trimmed before parsing, so " 45 " counts as 45; non-numeric text
                // gives null.
                String dwellText = StringsKt.trim((CharSequence) dwellMinutes.getText().toString()).toString();
                Integer dwell = StringsKt.toIntOrNull(dwellText);
                // One editor collects both the dwell and the deadline change so that the single
                // apply call below writes them together.
                SharedPreferences.Editor edit = planner.prefs.edit();
                // Dwell time is kept only for 0 to 1440 minutes (one day).
                if (dwell != null && dwell.intValue() >= 0 && dwell.intValue() < 1441) {
                    edit.putInt("dwell_".concat(key), dwell.intValue());
                } else {
                    edit.remove("dwell_" + key);
                }
                String dl = StringsKt.trim((CharSequence) editText.getText().toString()).toString();
                // An empty deadline stores -1. Text that parseClockTime rejects leaves the previous
                // deadline untouched.
                if (dl.length() == 0) {
                    edit.putInt("dl_" + key, -1);
                } else if (TimeUtilsKt.parseClockTime(dl) != null) {
                    String s = "dl_".concat(key);
                    Integer parseMinutes = TimeUtilsKt.parseClockTime(dl);
                    Intrinsics.checkNotNull(parseMinutes);
                    edit.putInt(s, parseMinutes.intValue());
                }
                edit.apply();
                // apply updates the in-memory preferences at once, so the refresh that follows
                // sees the new values.
                planner.fixedStart = null;
                planner.refresh();
                return;
            }
        }
    }
}
