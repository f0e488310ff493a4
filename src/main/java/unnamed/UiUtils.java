package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.garlavia.app.MainActivity;
import de.garlavia.app.TrackingService;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class UiUtils implements ContextKey, MessageInfoLookup, StateCallback, SearchProvider, OpenHelperFactory, ModuleVersionProvider, RecordConverter {
    public static long storedValue;
    public static final UiUtils INSTANCE = new UiUtils(0);
    public static final UiUtils ALT_INSTANCE = new UiUtils(0);

    public UiUtils() {
        List emptyList = Collections.EMPTY_LIST;
    }

    public UiUtils(int variant) {
    }

    public static void resumeTracking(Context context_) {
        context_.getSharedPreferences("settings", 0).edit().putBoolean("trackingPaused", false).apply();
        startTrackingIfAllowed(context_);
        sendStatusUpdate(context_, "live");
    }

    public Signature[] getSigningSignatures(PackageManager packageManager_, String str) throws PackageManager.NameNotFoundException {
        return packageManager_.getPackageInfo(str, PackageManager.GET_SIGNATURES).signatures;
    }

    public static void showToast(Context context_, String str) {
        Toast.makeText(context_, str, 0).show();
    }

    public static Notification buildTrackingNotification(Context context_, Long lastSentAt) {
        Long cachedId = TrackingService.cachedId;
        context_.getApplicationContext();
        SharedPreferences prefs = context_.getSharedPreferences("dispatch", 0);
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
        if (StringUtils.isBlank(company)) {
            company = Strings.translate("Spedition");
        }
        Intent tapIntent = new Intent(context_, MainActivity.class).addFlags(536870912);
        PendingIntent contentIntent = PendingIntent.getActivity(context_, 0, tapIntent, 201326592);
        Intent pauseIntent = new Intent(context_, TrackingService.class).setAction("de.garlavia.app.TRACKING_PAUSE");
        PendingIntent pausePi = PendingIntent.getService(context_, 1, pauseIntent, 201326592);
        String lastSendStr;
        if (lastSentAt != null) {
            long lastSeen = lastSentAt.longValue();
            Locale locale = Locale.GERMANY;
            SimpleDateFormat sdf = new SimpleDateFormat("", locale);
            String formatted = sdf.format(new Date(lastSeen));
            lastSendStr = Strings.translate("Position an {0} gesendet um {1}", company, formatted);
        } else {
            lastSendStr = Strings.translate("Deine Position wird an {0} gesendet", company);
        }
        OrderNotificationBuilder builder = new OrderNotificationBuilder(context_, "tracking");
        builder.notification.icon = 2131165378;
        builder.contentTitle = OrderNotificationBuilder.limitLength(Strings.translate("Live-Tracking aktiv"));
        builder.contentText = OrderNotificationBuilder.limitLength(lastSendStr);
        builder.addFlag(2);
        builder.addFlag(8);
        builder.contentIntent = contentIntent;
        builder.addAction(0, Strings.translate("Pause / Privatfahrt"), pausePi);
        builder.priority = -1;
        Notification notification = builder.build();
        Intrinsics.d(notification, "build(...)");
        return notification;
    }

    public static UiUtils createCalendarItemStyle(Context context_, int styleResId) {
        Checks.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);
        TypedArray attributes = context_.obtainStyledAttributes(styleResId, StyleableAttrs.CALENDAR_ITEM);
        int insetLeft = attributes.getDimensionPixelOffset(0, 0);
        int insetTop = attributes.getDimensionPixelOffset(2, 0);
        int insetRight = attributes.getDimensionPixelOffset(1, 0);
        int insetBottom = attributes.getDimensionPixelOffset(3, 0);
        Rect insets = new Rect(insetLeft, insetTop, insetRight, insetBottom);
        ResourceUtils.getColorStateList(context_, attributes, 4);
        ResourceUtils.getColorStateList(context_, attributes, 9);
        ResourceUtils.getColorStateList(context_, attributes, 7);
        attributes.getDimensionPixelSize(8, 0);
        ShapeModels.builder(context_, attributes.getResourceId(5, 0), attributes.getResourceId(6, 0), new FixedCornerSize(0)).build();
        attributes.recycle();
        UiUtils style = new UiUtils(0);
        Checks.checkNonNegative(insets.left);
        Checks.checkNonNegative(insets.top);
        Checks.checkNonNegative(insets.right);
        Checks.checkNonNegative(insets.bottom);
        return style;
    }

    public static void showInviteDialog(BaseActivity activity, ApiClient api, CompanyItem company, ResultSupplier onDecided) {
        SharedPreferences notifPrefs = (SharedPreferences) api.secondary;
        String inviteMessage = company.message;
        String inviteCompanyName = company.companyName;
        if (activity.isFinishing()) {
            return;
        }
        Set seenInvites = EmptySet.INSTANCE;
        Set<String> stored = notifPrefs.getStringSet("seenInvites", seenInvites);
        if (stored != null) {
            seenInvites = stored;
        }
        String idStr = String.valueOf(company.id);
        LinkedHashSet updated = new LinkedHashSet<>(MapCapacity.forSize(seenInvites.size() + 1));
        updated.addAll(seenInvites);
        updated.add(idStr);
        notifPrefs.edit().putStringSet("seenInvites", updated).apply();

        float density = activity.getResources().getDisplayMetrics().density;
        int padding_px = (int) (20 * density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(1);
        layout.setPadding(padding_px, padding_px / 2, padding_px, 0);

        TextView messageView = new TextView(activity);
        messageView.setText(Strings.translate("\u201e{0}\u201c m\u00f6chte dir Auftr\u00e4ge schicken (Kennzeichen {1}).", inviteCompanyName, company.plate)
                + (!StringUtils.isBlank(inviteMessage) ? "\n\n".concat(inviteMessage) : "") + "\n\n"
                + Strings.translate("Nimmst du an, erscheinen ihre Auftr\u00e4ge in deiner Auftragsliste. Deinen Standort sieht die Firma nur, wenn du einstellst, dass du gerade f\u00fcr sie f\u00e4hrst."));
        layout.addView(messageView);
        CheckBox liveShareCheckBox = new CheckBox(activity);
        liveShareCheckBox.setText(Strings.translate("Ich fahre ab jetzt f\u00fcr {0} (Live-Tracking an diese Firma)", inviteCompanyName));
        layout.addView(liveShareCheckBox);

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        String title = "";
        title = title.concat(Strings.translate("Anfrage von {0}", inviteCompanyName));
        DialogParams params = (DialogParams) builder.params;
        params.title = title;
        params.view = layout;
        int dialog_btn = 0;
        InviteAcceptListener acceptListener = new InviteAcceptListener(activity, api, company, liveShareCheckBox, onDecided, dialog_btn);
        builder.setPositive(Strings.translate("Annehmen"), acceptListener);
        ActionChoiceListener rejectListener = new ActionChoiceListener(activity, api, company, onDecided, 2);
        builder.setNegative(Strings.translate("Ablehnen"), rejectListener);
        builder.setNeutral(Strings.translate("Sp\u00e4ter"), null);
        builder.show();
    }

    @Override
    public void onStateChanged(ServiceState awaitingDeletionState2, boolean representsDeletedOrSystemServer) {
    }

    @Override
    public boolean shouldRetry(ServiceState projectServiceState) {
        return false;
    }

    @Override
    public Object createSortedSet() {
        return new TreeSet<>();
    }

    public static void sendStatusUpdate(Context context_, String str) {
        Object lock = ApiClient.LOCK;
        Context appContext = context_.getApplicationContext();
        Intrinsics.d(appContext, "getApplicationContext(...)");
        ApiClient apiClient = new ApiClient(appContext, 7);
        boolean naviActive = apiClient.isNaviActive();
        if (!naviActive) {
            return;
        }
        TaskDispatcher dispatcher = DispatcherSet.dispatcher;
        CoroutineLauncher.launch(ScopeFactory.createScope(CoroutineContexts.BASE), null, new ActionSuspendLambda(apiClient, str, null, 15), 3);
    }

    public static void setTrackingConsent(Context ctx_, boolean consent) {
        Intrinsics.e(ctx_, "ctx");
        ctx_.getSharedPreferences("settings", 0).edit().putBoolean("trackingConsent", consent)
                .putBoolean("trackingPaused", false).apply();
        ApiClient apiClient = new ApiClient(ctx_, 7);
        if (consent) {
            startTrackingIfAllowed(ctx_);
            sendStatusUpdate(ctx_, "live");
            return;
        }
        ctx_.stopService(new Intent(ctx_, TrackingService.class));
        if (apiClient.isNaviActive()) {
            sendStatusUpdate(ctx_, "");
        }
    }

    public static boolean hasTrackingConsent(Context ctx_) {
        Intrinsics.e(ctx_, "ctx");
        return ctx_.getSharedPreferences("settings", 0).getBoolean("trackingConsent", false);
    }

    public static boolean isTrackingPaused(Context ctx_) {
        Intrinsics.e(ctx_, "ctx");
        return ctx_.getSharedPreferences("settings", 0).getBoolean("trackingPaused", false);
    }

    public static void pauseTracking(Context context_) {
        context_.getSharedPreferences("settings", 0).edit().putBoolean("trackingPaused", true).apply();
        context_.stopService(new Intent(context_, TrackingService.class));
        sendStatusUpdate(context_, "pause");
    }

    @Override
    public TaskExecutor createInstance(OpenConfig config_) {
        Context context = (Context) config_.context;
        String str = (String) config_.name;
        Event event = (Event) config_.callback;
        return new FrameworkSQLiteOpenHelper(context, str, event, config_.primaryFlag, config_.secondaryFlag);
    }

    @Override
    public Object convertToRecord(Object input) {
        RecognizedBlock block = (RecognizedBlock) input;
        BoundingPoly poly = block.boundingPoly;
        String language = block.language;
        List cornerPoints = GeometryUtils.cornerPoints(poly);
        String str = block.text;
        String text = TextChecks.isNullOrEmpty(str) ? "" : str;
        Rect rect = GeometryUtils.boundingRect(cornerPoints);
        String lang = TextChecks.isNullOrEmpty(language) ? "" : language;
        float f = block.boundingPoly.score;
        ModelRegistry registry = DetectorOptions.DEFAULT;
        ModelState state = ModelState.INITIAL;
        return new RecognizedTextElement(text, rect, cornerPoints, lang);
    }

    public static boolean isTrackingActive(Context ctx_) {
        Intrinsics.e(ctx_, "ctx");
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
            int res = PermissionHelper.checkPermission(ctx_, "android.permission.ACCESS_FINE_LOCATION");
            if (res == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public EncodedMessageInfo getMessageInfo(Class type) {
        if (!GeneratedMessageBase.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type.getName());
        }
        try {
            Class castType = type.asSubclass(GeneratedMessageBase.class);
            GeneratedMessageBase instance = GeneratedMessageBase.defaultInstanceFor(castType);
            return (EncodedMessageInfo) instance.dynamicMethod(3, null);
        } catch (Exception cause) {
            throw new RuntimeException("Unable to get message info for " + type.getName(), cause);
        }
    }

    @Override
    public boolean isMessageType(Class type) {
        return GeneratedMessageBase.class.isAssignableFrom(type);
    }

    public static void startTrackingIfAllowed(Context ctx_) {
        Intrinsics.e(ctx_, "ctx");
        if (!isTrackingActive(ctx_) || TrackingService.isRunning) {
            return;
        }
        try {
            Intent intent = new Intent(ctx_, TrackingService.class);
            ServiceStarter.startForeground(ctx_, intent);
        } catch (Exception exception) {
        }
    }

    @Override
    public int getLocalVersion(Context context_, String str) {
        return ModuleVersions.localVersion(context_, str);
    }

    @Override
    public int getRemoteVersion(Context context_, String str, boolean z) {
        return ModuleVersions.remoteVersion(context_, str, z);
    }
}
