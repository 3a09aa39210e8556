// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.push.notification;

public class PushNotificationMessage {
  private final String pushContent;
  private final String senderName;

  public PushNotificationMessage(String pushContent, String senderName) {
    this.pushContent = pushContent;
    this.senderName = senderName;
  }

  public String getPushContent() {
    return pushContent;
  }

  public String getSenderName() {
    return senderName;
  }
}
