// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.wechat.moments;

/** Names the WechatMoments platform; ShareSDK.getPlatform(NAME) gives its Platform. */
public final class WechatMoments {
  public static final String NAME = "WechatMoments";

  private WechatMoments() {
  }
}
