/*
 * Turns incoming Firebase Cloud Messaging messages into notifications the user can tap, and keeps
 * the device subscribed to the shared topic. onMessageReceived sends a message with a notification
 * payload to sendNotificationMessage. A data-only message goes to sendChannelNotification on API
 * 26 and up, or to sendLegacyNotification below that. Each of the three opens PostViewActivity
 * when the data carries post_id, passing that id with a "P" prefix and its post_title, and
 * otherwise opens MainActivity. onNewToken hands each refreshed registration token to
 * subscribeToGlobalTopic, and the only field state is the lazily fetched NotificationManager.
 */
package com.app.blogpress.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import webui.AppUtils;

import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.MainTabModeActivity;
import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.activities.SplashActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.gripxtech.prohacker.R;

import java.util.Map;

/**
 * In this app this is used for sending a notification from the FCM directly to the device.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String tag = FirebaseMessagingService.class.getSimpleName();
    private NotificationManager notificationManager;

    /**
     * Looks up the system NotificationManager on first call and caches it; only the channel
     * registration in sendChannelNotification reads it through this getter.
     */
    private NotificationManager getNotificationManager() {
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.notificationManager;
    }

    /**
     * Builds a notification from a data-only message for devices below API 26, taking title and
     * message from the title and message keys; an empty map posts nothing.
     */
    private void sendLegacyNotification(Map<String, String> messageMap) {
        Class activityClass = MainActivity.class;
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // It serves as both the PendingIntent request code and the notification id, so each
        // message gets its own notification unless two arrive in the same millisecond.
        int createdId = (int) System.currentTimeMillis();
        if (messageMap.size() > 0) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            if (messageMap.containsKey("post_id")) {
                mainIntent = new Intent(this, PostViewActivity.class);
                // A post_id of 42 reaches PostViewActivity as P42.
                mainIntent.putExtra("post_id", "P" + messageMap.get("post_id"));
                mainIntent.putExtra("post_title", messageMap.get("post_title"));
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Boolean.TRUE.equals(Boolean.FALSE)) {
                    activityClass = MainTabModeActivity.class;
                }
            } else {
                // Without post_id the tap opens MainActivity, but the back stack is built from the
                // parents declared for SplashActivity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityClass = SplashActivity.class;
            }
            // addParentStack has to run before addNextIntent so the declared parents sit beneath
            // the target activity and Back walks up through them.
            taskStackBuilder.addParentStack(activityClass);
            taskStackBuilder.addNextIntent(mainIntent);
            // FLAG_ONE_SHOT lets the tap fire this PendingIntent only once.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(createdId, PendingIntent.FLAG_ONE_SHOT);
            String title = AppUtils.fromHtml(messageMap.get("title"));
            String message = AppUtils.fromHtml(messageMap.get("message"));

            // Below API 26 the channel id is ignored, and setDefaults and setPriority decide how
            // the notification alerts the user.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_app_notification_01")
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.drawer_icon))
                    .setContentText(message);
            // BigTextStyle shows the whole message when the notification is expanded, where the
            // content text alone is cut to one line.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            style.setBigContentTitle(title);
            style.setSummaryText(title);
            notificationBuilder.setStyle(style);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(createdId, notificationBuilder.build());
        }
    }

    /**
     * Follows the same routing as sendLegacyNotification but for API 26 and up, where every
     * notification needs a registered channel and the PendingIntent is created immutable.
     */
    private void sendChannelNotification(Map<String, String> messageMap) {
        Class activityClass = MainActivity.class;
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        int createdId = (int) System.currentTimeMillis();
        if (messageMap.size() > 0) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            if (messageMap.containsKey("post_id")) {
                mainIntent = new Intent(this, PostViewActivity.class);
                mainIntent.putExtra("post_id", "P" + messageMap.get("post_id"));
                mainIntent.putExtra("post_title", messageMap.get("post_title"));
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Boolean.TRUE.equals(Boolean.FALSE)) {
                    activityClass = MainTabModeActivity.class;
                }
            } else {
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityClass = SplashActivity.class;
            }
            taskStackBuilder.addParentStack(activityClass);
            taskStackBuilder.addNextIntent(mainIntent);
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(createdId,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            String title = AppUtils.fromHtml(messageMap.get("title"));
            String message = AppUtils.fromHtml(messageMap.get("message"));
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelId = "my_app_notification_01";
            // The channel is registered again on every message; re-creating a channel with an
            // existing id keeps the importance the user chose and can only update its name.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.notification_channel_default),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // VISIBILITY_PRIVATE shows only a redacted form of the notification on a secure lock
            // screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            this.getNotificationManager().createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.drawer_icon))
                    .setContentText(message);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            style.setBigContentTitle(title);
            style.setSummaryText(title);
            notificationBuilder.setStyle(style);
            // On API 26 and up the channel importance, not this priority, governs how the
            // notification is presented.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(createdId, notificationBuilder.build());
        }

    }

    /**
     * Build a simple notification from the received FCM message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody  FCM message body received.
     */
    private void sendNotificationMessage(String messageTitle, String messageBody,
                                         Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        if (Boolean.TRUE.equals(Boolean.FALSE)) {
            intent = new Intent(this, MainTabModeActivity.class);
        }
        // The intent stays on MainActivity unless the data payload that came with the notification
        // carries post_id.
        if (data.size() > 0 && data.containsKey("post_id")) {
            intent = new Intent(this, PostViewActivity.class);
            intent.putExtra("post_id", "P" + data.get("post_id"));
            intent.putExtra("post_title", data.get("post_title"));
        }
        // CLEAR_TOP brings an existing instance of the target activity forward and closes the
        // activities above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this, 0 /* Request code */, intent, PendingIntent.FLAG_MUTABLE);

        String channelId = "my_app_notification_01";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed id 0 means each notification-payload message replaces the previous one instead
        // of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * The token is logged only when it is non-empty, but the global topic subscription is
     * requested every time.
     */
    private void subscribeToGlobalTopic(String newToken) {
        if (!newToken.isEmpty()) {
            Log.d(tag, "Refreshed token: " + newToken);
        }

        // Every device listens to the shared "global" topic.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(tag, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d(tag, "Message data payload: " + message.getData());
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d(tag, "Message Notification Body: " + message.getNotification().getBody());
            this.sendNotificationMessage(message.getNotification().getTitle(),
                    message.getNotification().getBody(), message.getData());
        }

        // Data-only messages are handled here; a message with both payloads was already shown
        // above, where its data was used only for post_id routing.
        if (message.getNotification() == null && message.getData().size() > 0) {
            int buildVersionCode = Build.VERSION.SDK_INT;
            Map<String, String> messageMap = message.getData();
            // The channel path is limited to API 26 (O) and up because NotificationChannel does
            // not exist on earlier versions.
            if (buildVersionCode >= Build.VERSION_CODES.O) {
                this.sendChannelNotification(messageMap);
            } else {
                this.sendLegacyNotification(messageMap);
            }
        }
    }

    /**
     * Each new registration token triggers a fresh subscription to the global topic.
     */
    @Override
    public void onNewToken(String newToken) {
        Log.d(tag, "Refreshed token: " + newToken);
        this.subscribeToGlobalTopic(newToken);
    }
}
