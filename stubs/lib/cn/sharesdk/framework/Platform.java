// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * One sign-in platform. authorize() signs in at once: it issues a fresh token and reports success
 * on the main thread. The user id is made once per platform, so signing in again is the same
 * account; the token starts with it ("userid.secret"), so a server given only the token (QQ) can
 * tell whose it is.
 */
public class Platform {
  private static final int ACTION_AUTHORIZING = 1;
  private static final long TOKEN_LIFETIME_SECONDS = 7200;

  private final String name;
  private final PlatformDb db = new PlatformDb();
  private final String userId = UUID.randomUUID().toString().replace("-", "");
  private PlatformActionListener listener;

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
    db.save(userId + "." + UUID.randomUUID().toString().replace("-", ""), userId, TOKEN_LIFETIME_SECONDS);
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
}
