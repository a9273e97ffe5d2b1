/*
 * Stand-in for Urban Airship's push client, com.urbanairship.push.IntentReceiver. The push
 * service is not rebuilt. This receiver plays its part on the device: it registers the device
 * under an id of its own making (kept in its preferences), takes a push handed to it as a
 * PUSH_RECEIVED broadcast (extras "alert" and "extra"), hands it to the game and shows it in the
 * status bar, and when that notification is opened, launches the game with the push. While push
 * is off (GluEmbeddedPush.ENABLED) pushes are dropped and no id is handed on.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nordanix.android.Debug;
import com.nordanix.android.GluApplication;
import com.nordanix.android.GluEmbeddedPush;

import java.util.UUID;

public class IntentReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "alert";
    public static final String EXTRA_EXTRA = "extra";

    private static final int NOTIFICATION_ID = 1000;

    /** Registers the device, as the push client does when the application starts. */
    public static void onApplicationCreate() {
        setEnabledDisabled();
    }

    /** Applies GluEmbeddedPush.ENABLED: when on, the device's push id is handed to the game. */
    public static void setEnabledDisabled() {
        if (!GluEmbeddedPush.ENABLED || GluApplication.instance == null) {
            return;
        }
        SharedPreferences prefs = GluApplication.instance.getSharedPreferences("urbanairship", Context.MODE_PRIVATE);
        String apid = prefs.getString("apid", null);
        if (apid == null) {
            apid = UUID.randomUUID().toString();
            prefs.edit().putString("apid", apid).commit();
        }
        GluEmbeddedPush.setUserAPID(apid);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String alert = intent.getStringExtra(EXTRA_ALERT);
        String extra = intent.getStringExtra(EXTRA_EXTRA);
        if (!GluEmbeddedPush.ENABLED) {
            Debug.logSafe("Push off, dropped: " + alert);
            return;
        }
        if (ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            GluEmbeddedPush.setPendingData(alert, extra);
            Intent open = new Intent(context, IntentReceiver.class).setAction(ACTION_NOTIFICATION_OPENED)
                    .putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extra);
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(alert).setTicker(alert).setAutoCancel(true)
                    .setContentIntent(contentIntent).build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            GluEmbeddedPush.setPendingData(alert, extra);
            GluEmbeddedPush.setNotificationLaunchedGame(true);
            context.startActivity(new Intent(context, GluEmbeddedPush.sm_activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
