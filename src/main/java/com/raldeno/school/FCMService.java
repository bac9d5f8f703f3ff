/*
 * Receives Firebase data messages, reads title, description and time from their payload, and posts
 * them as custom-layout notifications that open DashboardActivity when tapped. onMessageReceived
 * hands each message to handleMessage, which fetches the NotificationManager into a field and
 * picks showGroupNotification on Android O and later or showSmallNotification on older versions.
 * Both share the fields for the current group key, the summary builder and the last PendingIntent,
 * and number their notifications from bundleNotificationId and the static singleNotificationId.
 * Group posts keep one summary id and add a child per message, while small posts move both ids up
 * by 100 each time.
 */
package com.raldeno.school;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    NotificationManager notificationManager;
    PendingIntent resultPendingIntent;
    NotificationCompat.Builder summaryNotificationBuilder;
    Intent resultIntent;
    /**
     * Id of the group summary and part of the group key; it starts at 100 per service instance and
     * only showSmallNotification raises it.
     */
    int bundleNotificationId = 100;
    String bundleGroupKey;
    /**
     * Static, so its count carries across service instances while bundleNotificationId starts
     * again at 100 in each.
     */
    public static int singleNotificationId = 100;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new registration token is only logged.
        Log.e("newToken ", s);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        handleMessage(remoteMessage);
    }

    public void handleMessage(RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message with an empty data map shows nothing.
        if (remoteMessage.getData().size() > 0) {
            JSONObject json = new JSONObject(remoteMessage.getData());
            // Fetched here, before either show method, because showSmallNotification uses the
            // field without fetching it.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                Log.e("Notification ", json.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A missing title, description or time key makes getString throw
                    // JSONException; it is caught below and logged, and no notification is posted.
                    showGroupNotification(json.getString("title"), json.getString("description"), json.getString("time"));
                } else {
                    showSmallNotification(json.getString("title"), json.getString("description"), json.getString("time"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showGroupNotification(String title, String message, String timestamp) {
        Log.e("GroupNotification ", title + " " + message + " " + timestamp);
        // With bundleNotificationId at 100 this gives "bundle_notification_100"; it does not
        // change on this path, so every group post lands in the same group.
        bundleGroupKey = "bundle_notification_" + bundleNotificationId;

        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.custom_normal);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.custom_expanded);
        expandedView.setTextViewText(R.id.tv_notification_title, title);
        expandedView.setTextViewText(R.id.tv_notification_desc, message);
        expandedView.setTextViewText(R.id.tv_notification_time, timestamp);

        resultIntent = new Intent(this, DashboardActivity.class);
        resultIntent.putExtra("notification", "Summary Notification Clicked");
        resultIntent.putExtra("notification_id", bundleNotificationId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each notification's id is its request code, so FLAG_UPDATE_CURRENT replaces only that
        // notification's own extras.
        resultPendingIntent = PendingIntent.getActivity(this, bundleNotificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both channels are created when fewer than two exist; the builders below post to
            // "bundle_channel_id" for the summary and "channel_id" for each child.
            if (notificationManager.getNotificationChannels().size() < 2) {
                final String CHANNEL_ID = "bundle_channel_id";
                final String CHANNEL_NAME = "bundle_channel_name";
                NotificationChannel bundleChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(bundleChannel);
                final String CHANNEL_ID1 = "channel_id";
                final String CHANNEL_NAME1 = "channel_name";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID1, CHANNEL_NAME1, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            collapsedView.setTextViewText(R.id.normal_textview, title);
            collapsedView.setTextViewText(R.id.tv_notification_time, timestamp);
            collapsedView.setTextViewText(R.id.desc_textview, message);
        }

        // setWhen(0) with setShowWhen(false) hides the system timestamp; the time string appears
        // only through the custom views.
        summaryNotificationBuilder = new NotificationCompat.Builder(this, "bundle_channel_id").setWhen(0).setShowWhen(false)
                .setGroup(bundleGroupKey).setGroupSummary(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentIntent(resultPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            summaryNotificationBuilder.setCustomContentView(expandedView);
        } else {
            summaryNotificationBuilder.setStyle(new NotificationCompat.InboxStyle());
            summaryNotificationBuilder.setCustomContentView(collapsedView);
            summaryNotificationBuilder.setCustomBigContentView(expandedView);
        }

        // Either branch adds one, so with both ids at 100 the first child gets 101 and the next
        // 102, leaving the summary's 100 free.
        if (singleNotificationId == bundleNotificationId) {
            singleNotificationId++;
        } else {
            singleNotificationId++;
        }

        resultIntent = new Intent(this, DashboardActivity.class);
        resultIntent.putExtra("notification", "Single notification clicked");
        resultIntent.putExtra("notification_id", singleNotificationId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The child's id is its request code, so its PendingIntent does not overwrite the
        // summary's, which uses bundleNotificationId.
        resultPendingIntent = PendingIntent.getActivity(this, singleNotificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_id").setWhen(0).setShowWhen(false)
                .setGroup(bundleGroupKey).setSmallIcon(R.drawable.ic_notification_icon).setGroupSummary(false)
                .setContentIntent(resultPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setCustomContentView(expandedView);
        } else {
            notificationBuilder.setStyle(new NotificationCompat.InboxStyle());
            notificationBuilder.setCustomContentView(collapsedView);
            notificationBuilder.setCustomBigContentView(expandedView);
        }
        // Each child gets a new id and stays; the summary is posted after it under the fixed
        // bundleNotificationId, so each call replaces the previous summary instead of adding one.
        notificationManager.notify(singleNotificationId, notificationBuilder.build());
        notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());
    }

    private void showSmallNotification(String title, String message, String timestamp) {
        Log.e("SmallNotification ", title + " " + message + " " + timestamp);

        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.custom_normal);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.custom_expanded);
        expandedView.setTextViewText(R.id.tv_notification_title, title);
        expandedView.setTextViewText(R.id.tv_notification_desc, message);
        expandedView.setTextViewText(R.id.tv_notification_time, timestamp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "bundle_channel_id";
            String CHANNEL_NAME = "bundle_channel_name";
            NotificationChannel bundleChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            // Creates only the summary channel, the one this method posts to.
            notificationManager.createNotificationChannel(bundleChannel);
        } else {
            collapsedView.setTextViewText(R.id.normal_textview, title);
            collapsedView.setTextViewText(R.id.tv_notification_time, timestamp);
            collapsedView.setTextViewText(R.id.desc_textview, message);
        }

        // Moves both ids up by 100, e.g. from 100 to 200, giving the group key
        // "bundle_notification_200" and a new request code for the PendingIntent.
        singleNotificationId = bundleNotificationId = bundleNotificationId + 100;
        bundleGroupKey = "bundle_notification_" + bundleNotificationId;

        resultIntent = new Intent(this, DashboardActivity.class);
        resultIntent.putExtra("notification", "Summary Notification Clicked");
        resultIntent.putExtra("notification_id", bundleNotificationId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultPendingIntent = PendingIntent.getActivity(this, bundleNotificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only a summary-flagged notification is built here; no separate child is posted.
        summaryNotificationBuilder = new NotificationCompat.Builder(this, "bundle_channel_id").setWhen(0).setShowWhen(false)
                .setGroup(bundleGroupKey).setGroupSummary(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentIntent(resultPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            summaryNotificationBuilder.setCustomContentView(expandedView);
            // Posted under bundleNotificationId, which rose by 100 above, so it does not replace
            // an earlier one from this service instance.
            notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());
        } else {
            summaryNotificationBuilder.setStyle(new NotificationCompat.InboxStyle());
            summaryNotificationBuilder.setCustomContentView(collapsedView);
            summaryNotificationBuilder.setCustomBigContentView(expandedView);

            // Uses epoch seconds modulo Integer.MAX_VALUE as the id, e.g. 1,700,000,000,123 ms
            // gives 1,700,000,000, so posts in different seconds get different ids while two in
            // the same second share one and the later replaces the earlier.
            int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
            notificationManager.notify(notificationId, summaryNotificationBuilder.build());
        }
    }
}
