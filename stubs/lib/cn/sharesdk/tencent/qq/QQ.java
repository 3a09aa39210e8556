// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.tencent.qq;

/** Names the QQ platform; ShareSDK.getPlatform(NAME) gives its Platform. */
public final class QQ {
  public static final String NAME = "QQ";

  private QQ() {
  }
}
