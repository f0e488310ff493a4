/*
 * Keeps live-tracking state in the "settings" preferences as two flags, trackingConsent and
 * trackingPaused, and starts or stops TrackingService to match them. isTrackingActive decides
 * whether tracking may run, and startTrackingIfAllowed gates the service start on it. Every state
 * change reports a status string through sendStatusUpdate, which sends only while navigation is
 * active. buildTrackingNotification builds the ongoing notification with a pause action.
 * showInviteDialog marks a company invite as seen and lets the user accept or reject it.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.garlavia.app.MainActivity;
import de.garlavia.app.R;
import de.garlavia.app.TrackingService;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Live tracking (consent, pause, its notification and status), the company invite dialog, toasts. */
public class UiUtils {

    public static void resumeTracking(Context context_) {
        // The pause flag is cleared first because isTrackingActive returns false while paused.
        // apply() updates the in-memory preferences at once, so the next read already sees false.
        context_.getSharedPreferences("settings", 0).edit().putBoolean("trackingPaused", false).apply();
        startTrackingIfAllowed(context_);
        // "live" is reported even if the service did not start, for example when consent is
        // missing.
        sendStatusUpdate(context_, "live");
    }

    public static void showToast(Context context_, String str) {
        Toast.makeText(context_, str, 0).show();
    }

    public static Notification buildTrackingNotification(Context context_, Long lastSentAt) {
        Long cachedId = TrackingService.cachedId;
        context_.getApplicationContext();
        SharedPreferences prefs = context_.getSharedPreferences("dispatch", 0);
        // A value above 0 means an active link. In that case the linked company's name is shown
        // instead of the stored "company".
        long activeLink = prefs.getLong("activeLink", 0L);
        String company = "";
        if (activeLink > 0L) {
            String object = prefs.getString("activeLinkCompany", "");
            if (object != null) {
                company = object;
            }
        } else {
            String string = prefs.getString("company", "");
            if (string != null) {
                company = string;
            }
        }
        // A null or blank name falls back to the translated "Spedition", so the text never has an
        // empty company.
        if (StringsKt.isBlank(company)) {
            company = Strings.translate("Spedition");
        }
        // 536870912 is FLAG_ACTIVITY_SINGLE_TOP. 201326592 is FLAG_UPDATE_CURRENT together with
        // FLAG_IMMUTABLE.
        Intent tapIntent = new Intent(context_, MainActivity.class).addFlags(536870912);
        PendingIntent contentIntent = PendingIntent.getActivity(context_, 0, tapIntent, 201326592);
        // The pause button sends an intent with action TRACKING_PAUSE to TrackingService instead
        // of opening the app.
        Intent pauseIntent = new Intent(context_, TrackingService.class).setAction("de.garlavia.app.TRACKING_PAUSE");
        PendingIntent pausePi = PendingIntent.getService(context_, 1, pauseIntent, 201326592);
        String lastSendStr;
        // With no send time, a generic "is being sent" text is shown. Otherwise the formatted time
        // fills {1}.
        if (lastSentAt != null) {
            long lastSeen = lastSentAt.longValue();
            Locale locale = Locale.GERMANY;
            SimpleDateFormat sdf = new SimpleDateFormat("", locale);
            String formatted = sdf.format(new Date(lastSeen));
            lastSendStr = Strings.translate("Position an {0} gesendet um {1}", company, formatted);
        } else {
            lastSendStr = Strings.translate("Deine Position wird an {0} gesendet", company);
        }
        // The notification is posted on the "tracking" channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context_, "tracking");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(Strings.translate("Live-Tracking aktiv"));
        builder.setContentText(lastSendStr);
        // Ongoing (flag 2) and alerting only once (flag 8).
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(contentIntent);
        builder.addAction(0, Strings.translate("Pause / Privatfahrt"), pausePi);
        // -1 is PRIORITY_LOW, which keeps the notification quiet on older Android versions.
        builder.setPriority(-1);
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Does nothing if the activity is finishing. Otherwise the invite is stored in seenInvites
     * before the dialog shows, so it counts as seen whichever button is pressed, including
     * "Später".
     */
    public static void showInviteDialog(BaseActivity activity, ApiClient api, CompanyItem company, Function0<Unit> onDecided) {
        SharedPreferences notifPrefs = api.secondary;
        String inviteMessage = company.note;
        String inviteCompanyName = company.company;
        if (activity.isFinishing()) {
            return;
        }
        Set seenInvites = Collections.emptySet();
        // The stored set is not edited in place. A new copy with the id added is written back,
        // which is what makes the change persist.
        Set<String> stored = notifPrefs.getStringSet("seenInvites", seenInvites);
        if (stored != null) {
            seenInvites = stored;
        }
        String idStr = String.valueOf(company.id);
        // mapCapacity sizes the set for one more entry. Adding an id that is already present
        // leaves the set unchanged.
        LinkedHashSet updated = new LinkedHashSet<>(MapsKt.mapCapacity(seenInvites.size() + 1));
        updated.addAll(seenInvites);
        updated.add(idStr);
        notifPrefs.edit().putStringSet("seenInvites", updated).apply();

        float density = activity.getResources().getDisplayMetrics().density;
        // 20 dp in pixels. At density 2.0 this gives 40 px left and right, 20 px on top and none
        // at the bottom.
        int padding_px = (int) (20 * density);
        LinearLayout layout = new LinearLayout(activity);
        // 1 is LinearLayout.VERTICAL, so the text sits above the checkbox.
        layout.setOrientation(1);
        layout.setPadding(padding_px, padding_px / 2, padding_px, 0);

        TextView messageView = new TextView(activity);
        // The company's note is added between blank lines only when it is not blank.
        messageView.setText(Strings.translate("\u201e{0}\u201c m\u00f6chte dir Auftr\u00e4ge schicken (Kennzeichen {1}).", inviteCompanyName, company.plate)
                + (!StringsKt.isBlank(inviteMessage) ? "\n\n".concat(inviteMessage) : "") + "\n\n"
                + Strings.translate("Nimmst du an, erscheinen ihre Auftr\u00e4ge in deiner Auftragsliste. Deinen Standort sieht die Firma nur, wenn du einstellst, dass du gerade f\u00fcr sie f\u00e4hrst."));
        layout.addView(messageView);
        CheckBox liveShareCheckBox = new CheckBox(activity);
        liveShareCheckBox.setText(Strings.translate("Ich fahre ab jetzt f\u00fcr {0} (Live-Tracking an diese Firma)", inviteCompanyName));
        layout.addView(liveShareCheckBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = "";
        title = title.concat(Strings.translate("Anfrage von {0}", inviteCompanyName));
        builder.setTitle(title);
        builder.setView(layout);
        // The checkbox goes to the accept listener, so its checked state is available when
        // "Annehmen" is pressed.
        InviteAcceptListener acceptListener = new InviteAcceptListener(activity, api, company, liveShareCheckBox, onDecided);
        builder.setPositiveButton(Strings.translate("Annehmen"), acceptListener);
        ActionChoiceListener rejectListener = new ActionChoiceListener(activity, api, company, onDecided, 2);
        builder.setNegativeButton(Strings.translate("Ablehnen"), rejectListener);
        // The neutral button has no listener. "Später" only closes the dialog and never calls
        // onDecided.
        builder.setNeutralButton(Strings.translate("Sp\u00e4ter"), null);
        builder.show();
    }

    /**
     * The navigation check runs on the caller's thread. The sync runs on Dispatchers.IO in a new
     * scope tied to no lifecycle, so this method returns before anything is sent. Callers pass
     * "live", "pause" or "".
     */
    public static void sendStatusUpdate(Context context_, String str) {
        Context appContext = context_.getApplicationContext();
        ApiClient apiClient = new ApiClient(appContext, 7);
        boolean naviActive = apiClient.isNaviActive();
        if (!naviActive) {
            return;
        }
        // Sent in the background; a failed update is dropped.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
            try {
                NaviOrderWorkerKt.syncTracking(apiClient, str);
            } catch (Exception ignored) {
            }
            return Unit.INSTANCE;
        });
    }

    public static void setTrackingConsent(Context ctx_, boolean consent) {
        Intrinsics.checkNotNullParameter(ctx_, "ctx");
        // Both branches reset the pause flag, so granting consent also ends a paused state. The
        // write happens before startTrackingIfAllowed, which reads these flags.
        ctx_.getSharedPreferences("settings", 0).edit().putBoolean("trackingConsent", consent)
                .putBoolean("trackingPaused", false).apply();
        ApiClient apiClient = new ApiClient(ctx_, 7);
        if (consent) {
            startTrackingIfAllowed(ctx_);
            sendStatusUpdate(ctx_, "live");
            return;
        }
        // Revoking consent stops the service. An empty status is then sent only while navigation
        // is active.
        ctx_.stopService(new Intent(ctx_, TrackingService.class));
        if (apiClient.isNaviActive()) {
            sendStatusUpdate(ctx_, "");
        }
    }

    public static boolean hasTrackingConsent(Context ctx_) {
        Intrinsics.checkNotNullParameter(ctx_, "ctx");
        // Defaults to false, so tracking needs consent to be stored explicitly.
        return ctx_.getSharedPreferences("settings", 0).getBoolean("trackingConsent", false);
    }

    public static boolean isTrackingPaused(Context ctx_) {
        Intrinsics.checkNotNullParameter(ctx_, "ctx");
        return ctx_.getSharedPreferences("settings", 0).getBoolean("trackingPaused", false);
    }

    public static void pauseTracking(Context context_) {
        // The pause flag is set before the service stops, so a later startTrackingIfAllowed will
        // not restart it.
        context_.getSharedPreferences("settings", 0).edit().putBoolean("trackingPaused", true).apply();
        context_.stopService(new Intent(context_, TrackingService.class));
        sendStatusUpdate(context_, "pause");
    }

    /**
     * Returns true only if consent is given, tracking is not paused, the account is either
     * unlinked or has an active link above 0, and fine location permission is granted (0 is
     * PERMISSION_GRANTED). Example: consent given, not paused, linked with activeLink 0 gives
     * false.
     */
    public static boolean isTrackingActive(Context ctx_) {
        Intrinsics.checkNotNullParameter(ctx_, "ctx");
        if (hasTrackingConsent(ctx_)) {
            boolean trackingPaused = isTrackingPaused(ctx_);
            if (trackingPaused) {
                return false;
            }
            ApiClient api_ = new ApiClient(ctx_, 7);
            boolean unlinked = api_.isUnlinked();
            if (!unlinked) {
                long activeLink = api_.getActiveLink();
                if (activeLink > 0) {
                } else {
                    return false;
                }
            }
            int res = ContextCompat.checkSelfPermission(ctx_, "android.permission.ACCESS_FINE_LOCATION");
            if (res == 0) {
                return true;
            }
        }
        return false;
    }

    public static void startTrackingIfAllowed(Context ctx_) {
        Intrinsics.checkNotNullParameter(ctx_, "ctx");
        // The isRunning check stops repeated calls from starting the service a second time.
        if (!isTrackingActive(ctx_) || TrackingService.isRunning) {
            return;
        }
        try {
            Intent intent = new Intent(ctx_, TrackingService.class);
            // Any exception while starting is swallowed, so the caller cannot tell whether the
            // service started.
            ContextCompat.startForegroundService(ctx_, intent);
        } catch (Exception exception) {
        }
    }
}
