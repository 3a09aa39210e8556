// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.wechat.friends;

/** Names the Wechat platform; ShareSDK.getPlatform(NAME) gives its Platform. */
public final class Wechat {
  public static final String NAME = "Wechat";

  private Wechat() {
  }
}
