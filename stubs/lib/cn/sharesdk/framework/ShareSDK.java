// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareSDK {
  private static final List<String> KNOWN =
      Arrays.asList(Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME);
  private static final Map<String, Platform> PLATFORMS = new HashMap<>();

  private ShareSDK() {
  }

  /** The one Platform for this name, or null for a name that is not a known platform. */
  public static synchronized Platform getPlatform(String name) {
    if (!KNOWN.contains(name)) {
      return null;
    }
    Platform platform = PLATFORMS.get(name);
    if (platform == null) {
      platform = new Platform(name);
      PLATFORMS.put(name, platform);
    }
    return platform;
  }
}
