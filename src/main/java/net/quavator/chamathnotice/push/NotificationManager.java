/*
 * Wraps the system notification service for Android 8.0 and later. One method registers the push
 * channel under a shared group, and two overloads post notifications to a named channel with the
 * app's small icon and auto-cancel. The Channel annotation limits channel arguments to four string
 * ids, though only the push channel is created here. @TargetApi only silences lint, so callers
 * must check the SDK version first, as MyFcmListenerService does.
 */
package net.quavator.chamathnotice.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.quavator.chamathnotice.R;

public class NotificationManager {
    private static final String CHANNEL_GROUP = "chaTalk";

    /**
     * This source-retained string enum makes lint flag any channel argument that is not one of
     * these constants, with no runtime cost.
     */
    @StringDef({Channel.NOTICE, Channel.COMMENT, Channel.MESSAGE, Channel.PUSH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Channel {
        String NOTICE = "notice";

        String COMMENT = "comment";

        String MESSAGE = "message";

        String PUSH = "push";
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        NotificationChannelGroup group = new NotificationChannelGroup(CHANNEL_GROUP, CHANNEL_GROUP);
        // The group is registered before the channel that refers to it through setGroup.
        getManager(context).createNotificationChannelGroup(group);

        // The channel id is the PUSH constant, so notifications posted with Channel.PUSH land here
        // at default importance, with a red light and full content visible on the lock screen.
        NotificationChannel push = new NotificationChannel(Channel.PUSH, context.getString(R.string.notification_channel_push_title), android.app.NotificationManager.IMPORTANCE_DEFAULT);
        push.setDescription(context.getString(R.string.notification_channel_push_description));
        push.setGroup(CHANNEL_GROUP);
        push.setLightColor(Color.RED);
        push.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager(context).createNotificationChannel(push);

    }

    private static android.app.NotificationManager getManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteChannel(Context context, @Channel String channel) {
        getManager(context).deleteNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void sendNotification(Context context, int id, @Channel String channel, String title, String message) {
        Notification.Builder builder = new Notification.Builder(context, channel)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);

        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        getManager(context).notify(id, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void sendNotification(Context context, int id, @Channel String channel, String title, String message, Uri soundUri, PendingIntent pi) {
        Notification.Builder builder = new Notification.Builder(context, channel)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pi);

        getManager(context).notify(id, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static int getSmallIcon() {
        return R.mipmap.icon_app2;
    }
}
