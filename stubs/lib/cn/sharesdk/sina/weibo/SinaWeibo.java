// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.sina.weibo;

/** Names the SinaWeibo platform; ShareSDK.getPlatform(NAME) gives its Platform. */
public final class SinaWeibo {
  public static final String NAME = "SinaWeibo";

  private SinaWeibo() {
  }
}
