// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.tencent.qzone;

/** Names the QZone platform; ShareSDK.getPlatform(NAME) gives its Platform. */
public final class QZone {
  public static final String NAME = "QZone";

  private QZone() {
  }
}
