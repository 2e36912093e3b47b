/*
 * Turns an OPPO DataMessage into a posted system notification. Title and content come from JSON
 * found in the message's data extra, description or content, falling back to the message's own
 * title and content, then to the app name for the title and an empty string for the content.
 * Tapping opens the launcher activity through a PendingIntent carrying the extras that
 * PushPayloadParser.putAll writes. On Android 8 and later the channels are created on each call
 * before posting.
 */
package com.weldalin.jobseeker.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.heytap.msp.push.mode.DataMessage;
import com.weldalin.jobseeker.R;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

final class OppoNotificationHelper {

    private static final String TAG = "OppoPushMessage";
    private static final String VENDOR_CHANNEL = "OPPO";
    private static final String CHANNEL_ID = "oppo_push_default";
    private static final String CHANNEL_NAME = "OPPO Push";
    private static final String CONTENT_CHANNEL_ID = "push_oplus_category_content";
    private static final String CONTENT_CHANNEL_NAME = "OPPO Content";
    /**
     * Starts at 100000 and is shared by all calls, so messages without an id get notification ids
     * 100001, 100002 and so on for the life of the process.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100000);

    private OppoNotificationHelper() {
    }

    static void showDataMessage(Context context, DataMessage dataMessage) {
        if (context == null || dataMessage == null) {
            return;
        }

        Context appContext = context.getApplicationContext();

        String fallbackTitle = dataMessage.getTitle();
        String fallbackContent = dataMessage.getContent();
        // An id of 0 is replaced by the next counter value, so messages lacking an id do not
        // replace one another's notification.
        int notifyId = normalizeNotifyId(dataMessage.getNotifyID());

        Log.i(TAG, "showDataMessage notifyId=" + notifyId
            + " title=" + fallbackTitle
            + " contentLen=" + (fallbackContent == null ? 0 : fallbackContent.length())
            + " descriptionLen=" + (dataMessage.getDescription() == null ? 0 : dataMessage.getDescription().length())
            + " dataExtraLen=" + (dataMessage.getDataExtra() == null ? 0 : dataMessage.getDataExtra().length())
            + " messageType=" + dataMessage.getMessageType()
            + " msgCommand=" + dataMessage.getMsgCommand()
            + " taskID=" + dataMessage.getTaskID());

        // Candidate order sets priority: data extra, then description, then content; empty strings
        // become null and are skipped.
        PushPayloadParser.Payload payload = PushPayloadParser.parse(
            VENDOR_CHANNEL,
            Arrays.asList(
                stringOrNull(dataMessage.getDataExtra()),
                stringOrNull(dataMessage.getDescription()),
                fallbackContent
            )
        );

        // Example: with no payload title and an empty message title, the app_name string becomes
        // the title.
        String title = firstNonEmpty(
            payload == null ? null : payload.title,
            fallbackTitle,
            appContext.getString(R.string.app_name)
        );
        String content = firstNonEmpty(
            payload == null ? null : payload.content,
            fallbackContent,
            ""
        );

        if (payload != null && payload.hasAnyBusinessField()) {
            Log.i(TAG, "[" + VENDOR_CHANNEL + "] 解析到业务 payload: "
                + "appLink=" + payload.appLink
                + " taskId=" + payload.taskId
                + " messageId=" + payload.messageId
                + " params=" + (payload.params == null ? "{}" : payload.params.toString()));
        }

        NotificationManager manager =
            (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Log.w(TAG, "NotificationManager is null");
            return;
        }

        // Channels must exist before notify on Android 8 and later or the notification is not
        // shown; creating an existing id again does not reset its importance.
        ensureChannel(manager);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(buildLaunchIntent(appContext, notifyId, payload, fallbackTitle, fallbackContent));

        // The same notifyId is the PendingIntent request code, so notifications with different ids
        // keep separate extras.
        manager.notify(notifyId, builder.build());
    }

    private static PendingIntent buildLaunchIntent(Context context, int notifyId, PushPayloadParser.Payload payload,
        String fallbackTitle, String fallbackContent) {
        // Without a launcher activity, an intent restricted to this package is used instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            launchIntent = new Intent();
            launchIntent.setPackage(context.getPackageName());
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PushPayloadParser.putAll(launchIntent, VENDOR_CHANNEL, notifyId, payload, fallbackTitle, fallbackContent);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent; FLAG_IMMUTABLE is
        // added from Android 6 on, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, notifyId, launchIntent, flags);
    }

    private static void ensureChannel(NotificationManager manager) {
        // Notification channels exist only from Android 8, so older versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        createChannel(manager, CHANNEL_ID, CHANNEL_NAME);
        createChannel(manager, CONTENT_CHANNEL_ID, CONTENT_CHANNEL_NAME);
    }

    private static void createChannel(NotificationManager manager, String channelId, String channelName) {
        NotificationChannel channel = new NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        );
        channel.enableVibration(true);
        channel.setShowBadge(true);
        manager.createNotificationChannel(channel);
    }

    private static String normalize(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static int normalizeNotifyId(int value) {
        return value == 0 ? NEXT_ID.incrementAndGet() : value;
    }

    /**
     * Returns the first argument that is neither null nor empty, or null when all are;
     * whitespace-only strings count as non-empty here.
     */
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private static String stringOrNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
