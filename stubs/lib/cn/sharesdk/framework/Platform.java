// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

/**
 * One sign-in platform. authorize() signs in at once: it issues a fresh token and reports success
 * on the main thread. The user id is made once per platform and, after MobSDK.init, kept in the
 * app's preferences, so signing in again is the same account.
 */
public class Platform {
  private static final int ACTION_AUTHORIZING = 1;
  private static final long TOKEN_LIFETIME_SECONDS = 7200;

  private final String name;
  private final PlatformDb db = new PlatformDb();
  private String userId;
  private volatile PlatformActionListener listener;

  Platform(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public PlatformDb getDb() {
    return db;
  }

  /** No client app is needed to sign in here, so every platform is usable. */
  public boolean isClientValid() {
    return true;
  }

  /** There is no client app to hand the sign-in to, so this choice changes nothing. */
  public void SSOSetting(boolean disabled) {
  }

  public void setPlatformActionListener(PlatformActionListener listener) {
    this.listener = listener;
  }

  public boolean isAuthValid() {
    return db.getToken() != null;
  }

  public void authorize() {
    db.save(UUID.randomUUID().toString().replace("-", ""), userId(), TOKEN_LIFETIME_SECONDS);
    final PlatformActionListener l = listener;
    if (l != null) {
      new Handler(Looper.getMainLooper()).post(
          () -> l.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>()));
    }
  }

  /** Signs out; the flag (also clear web cookies) has nothing to act on here. */
  public void removeAccount(boolean removeCookie) {
    db.clear();
  }

  private synchronized String userId() {
    if (userId != null) {
      return userId;
    }
    Context context = MobSDK.getContext();
    SharedPreferences prefs =
        context == null ? null : context.getSharedPreferences("sharesdk_stand_in", Context.MODE_PRIVATE);
    userId = prefs == null ? null : prefs.getString(name + ".userId", null);
    if (userId == null) {
      userId = UUID.randomUUID().toString().replace("-", "");
      if (prefs != null) {
        prefs.edit().putString(name + ".userId", userId).apply();
      }
    }
    return userId;
  }
}
