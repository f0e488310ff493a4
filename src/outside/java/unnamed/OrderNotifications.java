package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import de.garlavia.app.MainActivity;
import de.garlavia.app.OrdersActivity;

import java.util.ArrayList;
import java.util.UUID;

public abstract class OrderNotifications {
    public static void createOrdersChannel(Context ctx) {
        vg0.e(ctx, "ctx");
        LanguageManager.initLanguage(ctx);
        NotificationManager systemService = ctx.getSystemService(NotificationManager.class);
        NotificationChannel notificationChannel = new NotificationChannel("orders", Strings.get("Neue Aufträge"), 4);
        notificationChannel.setDescription(Strings.get("Hinweis, wenn die Spedition einen neuen Auftrag schickt"));
        notificationChannel.enableVibration(true);
        systemService.createNotificationChannel(notificationChannel);
    }

    public static PendingIntent createActionIntent(Context context, String orderId, String action, int i) {
        PendingIntent activity = PendingIntent.getActivity(context, i, new Intent(context, MainActivity.class).addFlags(603979776).putExtra("notify_order_id", orderId).putExtra("notify_action", action).putExtra("notify_secret", getNotifySecret(context)), 201326592);
        vg0.d(activity, "getActivity(...)");
        return activity;
    }

    public static void showInviteNotification(Context ctx, CompanyItem link) {
        vg0.e(ctx, "ctx");
        vg0.e(link, "link");
        String company = link.name;
        if (Build.VERSION.SDK_INT >= 33 && jj2.a(ctx, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        createOrdersChannel(ctx);
        // Invite request codes end in 3 so they never collide with order notifications and their actions
        int hashCode = (("invite" + link.id).hashCode() & 268435455) * 4 + 3;
        PendingIntent activity = PendingIntent.getActivity(ctx, hashCode, new Intent(ctx, OrdersActivity.class).addFlags(268435456), 201326592);
        OrderNotificationBuilder orderNotificationBuilder = new OrderNotificationBuilder(ctx, "orders");
        orderNotificationBuilder.notification.icon = 2131165378;
        orderNotificationBuilder.contentTitle = OrderNotificationBuilder.toCharSequence("".concat(Strings.get("Anfrage von {0}", company)));
        orderNotificationBuilder.contentText = OrderNotificationBuilder.toCharSequence(Strings.get("„{0}“ möchte dir Aufträge schicken – antippen zum Annehmen oder Ablehnen.", company));
        orderNotificationBuilder.priority = 1;
        orderNotificationBuilder.setFlag(16);
        orderNotificationBuilder.contentIntent = activity;
        Notification notification = orderNotificationBuilder.build();
        vg0.d(notification, "build(...)");
        try {
            new sw0(ctx).a(hashCode, notification);
        } catch (SecurityException ignored) {
        }
    }

    public static void showOrderNotification(Context ctx, Order order) {
        vg0.e(ctx, "ctx");
        vg0.e(order, "");
        String orderId = order.id;
        if (Build.VERSION.SDK_INT >= 33 && jj2.a(ctx, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        createOrdersChannel(ctx);
        // The notification uses this request code, its actions the next two
        int hashCode = (orderId.hashCode() & 268435455) * 4;
        String customer = order.customer;
        StringBuilder sb = new StringBuilder();
        sb.append(bf1.y(customer) ? order.getTypeLabel() : customer);
        if (!bf1.y(order.formatAddress())) {
            sb.append("");
            sb.append(order.formatAddress());
        } else if (order.hasImage) {
            sb.append("");
            sb.append(Strings.get("Adresse im Auftragsbild"));
        }
        if (!bf1.y(order.getTimeWindow())) {
            sb.append("");
            sb.append(order.getTimeWindow());
        }
        String summary = sb.toString();
        NotificationStyle notificationStyle = new NotificationStyle(10, false);
        Iterable<?> lines = ArrayHelpers.listOf(new String[]{summary, order.goods, order.note});
        ArrayList<String> nonBlankLines = new ArrayList<>();
        for (Object line : lines) {
            if (!bf1.y((String) line)) {
                nonBlankLines.add((String) line);
            }
        }
        notificationStyle.bigText = OrderNotificationBuilder.toCharSequence(CollectionUtils3.join(nonBlankLines, "\n", null, 62));
        OrderNotificationBuilder orderNotificationBuilder = new OrderNotificationBuilder(ctx, "orders");
        orderNotificationBuilder.notification.icon = 2131165378;
        orderNotificationBuilder.contentTitle = OrderNotificationBuilder.toCharSequence("".concat(Strings.get("Neuer Auftrag: {0}", order.getTypeLabel())));
        orderNotificationBuilder.contentText = OrderNotificationBuilder.toCharSequence(summary);
        orderNotificationBuilder.setStyle(notificationStyle);
        orderNotificationBuilder.priority = 1;
        orderNotificationBuilder.category = "msg";
        orderNotificationBuilder.setFlag(16);
        orderNotificationBuilder.contentIntent = createActionIntent(ctx, orderId, "show", hashCode);
        orderNotificationBuilder.addAction(0, Strings.get("Annehmen & losfahren"), createActionIntent(ctx, orderId, "accept", hashCode + 1));
        orderNotificationBuilder.addAction(0, Strings.get("Ablehnen"), createActionIntent(ctx, orderId, "decline", hashCode + 2));
        Notification notification = orderNotificationBuilder.build();
        vg0.d(notification, "build(...)");
        try {
            new sw0(ctx).a(hashCode, notification);
        } catch (SecurityException ignored) {
        }
    }

    public static String getNotifySecret(Context ctx) {
        vg0.e(ctx, "ctx");
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("settings", 0);
        String secret = sharedPreferences.getString("notifySecret", null);
        if (secret == null) {
            secret = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("notifySecret", secret).apply();
            vg0.d(secret, "also(...)");
        }
        return secret;
    }
}
