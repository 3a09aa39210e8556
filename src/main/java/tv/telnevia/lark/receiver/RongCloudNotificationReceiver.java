/*
 * Receives push callbacks from the RongCloud SDK. When a push arrives, it builds its own
 * high-priority notification, titled with the sender name and showing the push content, whose tap
 * opens SplashActivity; the SDK is told the message has been handled. Clicks on SDK notifications
 * are only logged and left to the SDK's default handling.
 */
package tv.telnevia.lark.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.utils.NotificationHelper;
import tv.telnevia.lark.login.SplashActivity;

public class RongCloudNotificationReceiver extends PushMessageReceiver {


    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        String msg = message.getPushContent();
        Intent intent = createLaunchIntent(context, "");
        Logger.logInfo("MyRcNotificationReceiver", "createNotification id=" + message.getSenderName());
        showNotification(context,intent, message.getSenderName(), msg);

        return true;//返回true表示你已经处理了该通知，不希望Push SDK也对这条通知进行处理。
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {

        System.out.println("MyRcNotificationReceiver:onNotificationMessageClicked"+message.getPushContent());

        return false;// 返回false表示使用融云默认的通知处理方式。
    }

    /**
     * The test parameter is copied into an extra of the same name, and the only caller passes an
     * empty string; NEW_TASK lets the activity start from a non-activity context.
     */
    private Intent createLaunchIntent(Context context, String test) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("test", test);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void showNotification(Context cxt, Intent intent , String title, String message) {
        // Math.random() is in [0,1), so the id falls in 1..9999887; it serves as both the
        // PendingIntent request code and the notification id, so distinct ids keep notifications
        // and their tap intents from replacing each other under FLAG_UPDATE_CURRENT.
        int notifyId = (int) (Math.random() * 9999887) + 1;
        Logger.logInfo("MyRcNotificationReceiver", "createNotification id=" + notifyId);
        PendingIntent contentIntent = PendingIntent.getActivity(App.getAppContext(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationHelper.getInstance(cxt)
                .createBuilder(intent, title, message);
        // The builder from NotificationHelper is overridden here with the text, ticker, sound,
        // vibration, tap intent and cancel-on-tap.
        builder.setTicker("lark")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_login_qq)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) // 设置为默认的声音和振动
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) App.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Posting under a fixed tag plus the random id means a later notification replaces this
        // one only if both match.
        mNotificationManager.notify("Heydoo", notifyId, builder.build());

        Logger.logInfo("MyRcNotificationReceiver", "createNotification message1=" + message);
    }
}
