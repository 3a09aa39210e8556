package tv.telnevia.lark.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import tv.telnevia.lark.R;

/**
 * Builds the app's notifications on its one message channel, which is created on first use
 * (Android 8.0 and later show no notification without a channel).
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "lark_message";
    private static NotificationHelper instance;

    private final Context context;

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_message), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /** A builder with the title and text, opening intent when tapped. */
    public NotificationCompat.Builder createBuilder(Intent intent, String title, String msg) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(contentIntent);
    }
}
