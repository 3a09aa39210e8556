// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Collects a share and completes it on show(). The callback runs on the main thread and gets the
 * shared fields as its result map. There is no platform chooser: with no platform set the share
 * is cancelled, and an unknown platform name is an error.
 */
public class OnekeyShare {
  private static final int ACTION_SHARE = 9;

  private final HashMap<String, Object> params = new HashMap<>();
  private String platform;
  private PlatformActionListener callback;

  /** There is no client app to hand the sign-in to, so this changes nothing. */
  public void disableSSOWhenAuthorize() {
  }

  /** There is no share editor to show or skip, so this changes nothing. */
  public void setSilent(boolean silent) {
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public void setTitle(String title) {
    params.put("title", title);
  }

  public void setTitleUrl(String titleUrl) {
    params.put("titleUrl", titleUrl);
  }

  public void setText(String text) {
    params.put("text", text);
  }

  public void setImagePath(String imagePath) {
    params.put("imagePath", imagePath);
  }

  public void setImageUrl(String imageUrl) {
    params.put("imageUrl", imageUrl);
  }

  public void setUrl(String url) {
    params.put("url", url);
  }

  public void setSite(String site) {
    params.put("site", site);
  }

  public void setSiteUrl(String siteUrl) {
    params.put("siteUrl", siteUrl);
  }

  public void setCallback(PlatformActionListener callback) {
    this.callback = callback;
  }

  public void show(Context context) {
    final PlatformActionListener cb = callback;
    if (cb == null) {
      return;
    }
    final String name = platform;
    final Platform target = name == null ? null : ShareSDK.getPlatform(name);
    final HashMap<String, Object> result = new HashMap<>(params);
    new Handler(Looper.getMainLooper()).post(() -> {
      if (target != null) {
        cb.onComplete(target, ACTION_SHARE, result);
      } else if (name == null) {
        cb.onCancel(null, ACTION_SHARE);
      } else {
        cb.onError(null, ACTION_SHARE, new IllegalArgumentException("Unknown platform: " + name));
      }
    });
  }
}
