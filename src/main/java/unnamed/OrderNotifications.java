/*
 * Posts the app's order and invite notifications on a shared "orders" channel. Each show method
 * returns early when notifications are not permitted on Android 13+, (re)creates the channel, and
 * derives request codes from a string hash. Order notifications carry three PendingIntents to
 * MainActivity, for show, accept and decline. Each of these carries the order id, the action name
 * and the per-install secret from getNotifySecret. Invite notifications open OrdersActivity
 * instead. Request codes are spaced in steps of four, so the intents and notification ids of
 * different notifications do not overlap.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import de.garlavia.app.MainActivity;
import de.garlavia.app.OrdersActivity;
import de.garlavia.app.R;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public abstract class OrderNotifications {
    /**
     * This runs before every notification. Creating a channel with an existing id only updates its
     * name and description, so the texts follow the language set by initLanguage. Importance 4 is
     * IMPORTANCE_HIGH.
     */
    public static void createOrdersChannel(Context ctx) {
        LanguageManager.initLanguage(ctx);
        NotificationManager systemService = ctx.getSystemService(NotificationManager.class);
        NotificationChannel notificationChannel = new NotificationChannel("orders", Strings.get("Neue Aufträge"), 4);
        notificationChannel.setDescription(Strings.get("Hinweis, wenn die Spedition einen neuen Auftrag schickt"));
        notificationChannel.enableVibration(true);
        systemService.createNotificationChannel(notificationChannel);
    }

    /**
     * The request code i keeps each action's PendingIntent distinct; intents that differ only in
     * extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite one with another's
     * extras. The flags are SINGLE_TOP|CLEAR_TOP for the activity and IMMUTABLE|UPDATE_CURRENT for
     * the PendingIntent.
     */
    public static PendingIntent createActionIntent(Context context, String orderId, String action, int i) {
        PendingIntent activity = PendingIntent.getActivity(context, i, new Intent(context, MainActivity.class).addFlags(603979776).putExtra("notify_order_id", orderId).putExtra("notify_action", action).putExtra("notify_secret", getNotifySecret(context)), 201326592);
        return activity;
    }

    public static void showInviteNotification(Context ctx, CompanyItem link) {
        String company = link.company;
        // 0 is PERMISSION_GRANTED; without the runtime permission on API 33+, nothing is posted.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(ctx, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        createOrdersChannel(ctx);
        // Invite request codes end in 3 so they never collide with order notifications and their actions
        int hashCode = (("invite" + link.id).hashCode() & 268435455) * 4 + 3;
        // The mask clears the top four bits, so times 4 plus 3 stays a non-negative int. A masked
        // hash of 5 gives 23, used both as the intent request code and as the notification id.
        PendingIntent activity = PendingIntent.getActivity(ctx, hashCode, new Intent(ctx, OrdersActivity.class).addFlags(268435456), 201326592);
        NotificationCompat.Builder orderNotificationBuilder = new NotificationCompat.Builder(ctx, "orders");
        orderNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
        orderNotificationBuilder.setContentTitle("".concat(Strings.get("Anfrage von {0}", company)));
        orderNotificationBuilder.setContentText(Strings.get("„{0}“ möchte dir Aufträge schicken – antippen zum Annehmen oder Ablehnen.", company));
        // Priority 1 is PRIORITY_HIGH, which only takes effect before Android 8; later versions
        // use the channel importance.
        orderNotificationBuilder.setPriority(1);
        orderNotificationBuilder.setAutoCancel(true);
        orderNotificationBuilder.setContentIntent(activity);
        Notification notification = orderNotificationBuilder.build();
        try {
            // A SecurityException from posting is dropped, so a permission revoked after the check
            // does not crash the caller.
            NotificationManagerCompat.from(ctx).notify(hashCode, notification);
        } catch (SecurityException ignored) {
        }
    }

    public static void showOrderNotification(Context ctx, Order order) {
        String orderId = order.id;
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(ctx, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        createOrdersChannel(ctx);
        // The notification uses this request code, its actions the next two
        int hashCode = (orderId.hashCode() & 268435455) * 4;
        String customer = order.customer;
        StringBuilder sb = new StringBuilder();
        // A blank customer falls back to the order's type label.
        sb.append(StringsKt.isBlank(customer) ? order.getTypeLabel() : customer);
        // The address comes from formatAddress. When that is blank but the order has an image, a
        // fixed hint says the address is in the image.
        if (!StringsKt.isBlank(order.formatAddress())) {
            sb.append("");
            sb.append(order.formatAddress());
        } else if (order.hasImage) {
            sb.append("");
            sb.append(Strings.get("Adresse im Auftragsbild"));
        }
        if (!StringsKt.isBlank(order.getTimeWindow())) {
            sb.append("");
            sb.append(order.getTimeWindow());
        }
        String summary = sb.toString();
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        // The expanded text lists the summary, goods and note one per line, skipping blank
        // entries. A limit of -1 means joinToString never truncates.
        Iterable<?> lines = Arrays.asList(new String[]{summary, order.goods, order.note});
        ArrayList<String> nonBlankLines = new ArrayList<>();
        for (Object line : lines) {
            if (!StringsKt.isBlank((String) line)) {
                nonBlankLines.add((String) line);
            }
        }
        notificationStyle.bigText(CollectionsKt.joinToString(nonBlankLines, "\n", "", "", -1, "...", null));
        NotificationCompat.Builder orderNotificationBuilder = new NotificationCompat.Builder(ctx, "orders");
        orderNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
        orderNotificationBuilder.setContentTitle("".concat(Strings.get("Neuer Auftrag: {0}", order.getTypeLabel())));
        orderNotificationBuilder.setContentText(summary);
        orderNotificationBuilder.setStyle(notificationStyle);
        orderNotificationBuilder.setPriority(1);
        orderNotificationBuilder.setCategory("msg");
        orderNotificationBuilder.setAutoCancel(true);
        orderNotificationBuilder.setContentIntent(createActionIntent(ctx, orderId, "show", hashCode));
        orderNotificationBuilder.addAction(0, Strings.get("Annehmen & losfahren"), createActionIntent(ctx, orderId, "accept", hashCode + 1));
        orderNotificationBuilder.addAction(0, Strings.get("Ablehnen"), createActionIntent(ctx, orderId, "decline", hashCode + 2));
        Notification notification = orderNotificationBuilder.build();
        try {
            NotificationManagerCompat.from(ctx).notify(hashCode, notification);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * The UUID is created on first use and stored in the "settings" preferences. Later calls
     * return the stored value, so all notification intents carry the same secret until app data is
     * cleared.
     */
    public static String getNotifySecret(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("settings", 0);
        String secret = sharedPreferences.getString("notifySecret", null);
        if (secret == null) {
            secret = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("notifySecret", secret).apply();
        }
        return secret;
    }
}
