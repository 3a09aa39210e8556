// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives push broadcasts whose extras "pushContent" and "senderName" carry the notification.
 * The MESSAGE_CLICKED action reports a click; any other action reports an arrival.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
  private static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
  private static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

  @Override
  public void onReceive(Context context, Intent intent) {
    PushNotificationMessage message = new PushNotificationMessage(
        intent.getStringExtra("pushContent"), intent.getStringExtra("senderName"));
    if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
      onNotificationMessageClicked(context, message);
    } else {
      onNotificationMessageArrived(context, message);
    }
  }

  /** Returns true when the receiver has handled the notification itself. */
  public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

  /** Returns true when the receiver has handled the click itself; by default it has not. */
  public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
    return false;
  }
}
